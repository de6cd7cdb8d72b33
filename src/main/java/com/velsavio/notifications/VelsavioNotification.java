package com.velsavio.notifications;

import java.util.ArrayList;
import java.util.List;

/** A notification the game posts, with the children grouped under it. */
public class VelsavioNotification {
    public String contentText = "";
    public String bigContentTitle = "";
    public String summaryText = "";
    public List<VelsavioNotification> grouped = new ArrayList<>();
}
