package com.telvorix.kongretipkitabevi;

import android.content.Context;
import android.os.Bundle;

public class ClickActionHelper {
    /**
     * Called by the messaging service with null extras for each message that carries a
     * click_action.
     */
    public static void startActivity(String clickAction, Bundle extras, Context context) {

    }
}
