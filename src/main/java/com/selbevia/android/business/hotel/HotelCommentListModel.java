package com.selbevia.android.business.hotel;

import java.io.Serializable;

/**
 * A guest's review of a hotel: score out of 5, commentDate yyyy-MM-dd.
 */
public class HotelCommentListModel implements Serializable {
    public String userName;
    public float score;
    public String content;
    public String commentDate;
}
