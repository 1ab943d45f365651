/*
 * Receives a request's outcome: either the parsed answer, or an error code and message.
 */
package com.selbevia.android.http;

import java.lang.reflect.ParameterizedType;

@SuppressWarnings("unchecked")
public abstract class ResponseCallback<T extends ResponseData> {
    private Class<T> entityClass;

    public ResponseCallback() {
        // Needs a subclass that names T directly, such as an anonymous new
        // ResponseCallback<X>(){}; otherwise this cast throws ClassCastException.
        this.entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(int errorCode, String msg);

}
