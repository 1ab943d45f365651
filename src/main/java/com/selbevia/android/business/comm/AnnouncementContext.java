/*
 * One announcement: title, content, publisher and publish time, all held as strings.
 */
package com.selbevia.android.business.comm;

import java.io.Serializable;

public class AnnouncementContext implements Serializable {
    public String title;
    public String content;
    public String publisher;
    public String publishTime;
}
