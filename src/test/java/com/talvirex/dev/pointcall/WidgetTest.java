/*
 * Checks PointCallWidget as the home screen draws it. Its three buttons must show default texts
 * with yellow, green and red backgrounds and black text until stored settings change them.
 * Pressing a button must start SendSMSService with that button's action and source 1.
 */
package com.talvirex.dev.pointcall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends PointCallTest
{
	// Puts a widget on the home screen: Android calls PointCallWidget.onUpdate
	private View drawWidget()
	{
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Each call creates a new widget, so onUpdate reads the settings again; that is how the
		// second check sees the stored values.
		return widgets.getViewFor(widgets.createWidget(PointCallWidget.class, R.layout.point_call_widget));
	}
	
	/**
	 * Also used by AlarmTest and SettingsTest; the button background must be a ColorDrawable or
	 * the cast fails.
	 */
	static void assertButton(View widget, int id, String text, int color, int textColor)
	{
		Button button = widget.findViewById(id);
		assertEquals(text, button.getText().toString());
		assertEquals(color, ((ColorDrawable)button.getBackground()).getColor());
		assertEquals(textColor, button.getCurrentTextColor());
	}
	
	@Test
	public void drawsDefaultsThenStoredSettings()
	{
		View widget = drawWidget();
		assertButton(widget, R.id.button1_widget, app.getString(R.string.pref_default_button1_text), Color.YELLOW, Color.BLACK);
		assertButton(widget, R.id.button2_widget, app.getString(R.string.pref_default_button2_text), Color.GREEN, Color.BLACK);
		assertButton(widget, R.id.button3_widget, app.getString(R.string.pref_default_button3_text), Color.RED, Color.BLACK);
		
		// Colours are stored as ints, the type the widget reads; the text is a plain string.
		settings().putString("button3_text", "Feu").putInt("button3_color", Color.BLUE).putInt("button3_text_color", Color.WHITE).commit();
		assertButton(drawWidget(), R.id.button3_widget, "Feu", Color.BLUE, Color.WHITE);
	}
	
	@Test
	public void buttonStartsTheAlarmService()
	{
		// The click fires the button's PendingIntent; idle() lets the service start be recorded
		// before it is read.
		drawWidget().findViewById(R.id.button2_widget).performClick();
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SendSMSService.class.getName(), started.getComponent().getClassName());
		assertEquals("ACTION2", started.getAction());
		// source 1 is the same value that alarm() gives the service in the other tests.
		assertEquals(1, started.getIntExtra("source", 0));
	}
}
