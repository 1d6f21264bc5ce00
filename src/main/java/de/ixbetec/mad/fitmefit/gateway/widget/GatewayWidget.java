/*
 * Home-screen widget provider: on each update broadcast it looks up every widget instance bound to
 * this provider class and logs its id, then hands the ids it was given to the base class.
 */
package de.ixbetec.mad.fitmefit.gateway.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * Widget
 * 
 *
 */
public class GatewayWidget extends AppWidgetProvider {

	public static final String TAG = "GatewayWidget";

    /**
     * Built once, when the class loads, by appending the subfolder to the external storage root.
     */
    public static final String WIDGET_FILE_PATH =
            Environment.getExternalStorageDirectory() + "/data/com.hmm.gateway/widget/";
    
    /* Widget ids stored */
    public static final String WIDGET_FILE_NAME = "widgetids.bin";
    
    /**
     * Called when the widget shall be updated
     */
    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	Log.w(TAG, "onUpdate method called");
        ComponentName thisWidget = new ComponentName(context, GatewayWidget.class);
        // Queries every instance of this provider, which can differ from the appWidgetIds passed
        // in; only the passed-in ids are forwarded to super.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int i = 0; i < allWidgetIds.length; i++) {
            Log.e(TAG, "ID " + allWidgetIds[i]);   
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
