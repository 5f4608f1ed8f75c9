package com.talvirex.dev.pointcall;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

// List whose chosen entry value (a whole number) is stored as an int, since the widget and the service read it with getInt
public class IntListPreference extends ListPreference
{
	public IntListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected boolean persistString(String value)
	{
		return persistInt(Integer.valueOf(value));
	}
	
	@Override
	protected String getPersistedString(String defaultReturnValue)
	{
		// Unset keys keep the default, so the readers' own defaults apply
		if(!getSharedPreferences().contains(getKey()))
			return defaultReturnValue;
		return String.valueOf(getPersistedInt(0));
	}
}
