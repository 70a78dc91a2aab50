/*
 * Ad notice from the server; its id serves as the notification id and goes into the report URLs,
 * and its content links back to this instance.
 */
package com.jalladex.adwall;

import java.io.Serializable;

public final class AdNotifyInfo implements Serializable {
    public int id = 0;
    public String type = "";
    public AdContent content = new AdContent(this);

    @Override
    public final String toString() {
        return "AdNotifyInfo [id=" + id + ", type=" + type + ", content=" + content + "]";
    }
}
