package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the home screen that hosts the widget: Robolectric's AppWidgetManager has no
 * service behind it and drops updates addressed to a provider; this applies them to every widget
 * of that provider, as a launcher does. Tests name it in @Config(shadows = HomeScreen.class).
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager
{
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views)
	{
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
