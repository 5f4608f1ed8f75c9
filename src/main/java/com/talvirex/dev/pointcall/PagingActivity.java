/*
 * Paging form screen: a click on its send button starts SendSMSService with action ACTION4 and the
 * capcode and message as extras. The activity sends nothing itself and checks neither field.
 */
package com.talvirex.dev.pointcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

// Paging form: its send button asks SendSMSService for the paging SMS (ACTION4)
public class PagingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paging);
		findViewById(R.id.pager_send).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(PagingActivity.this, SendSMSService.class);
				intent.setAction("ACTION4");
				// Both fields are read when send is clicked, not in onCreate, so whatever text is
				// in them at the moment of the click is what goes out.
				intent.putExtra("pager_number", ((EditText)findViewById(R.id.pager_number)).getText().toString());
				intent.putExtra("pager_message", ((EditText)findViewById(R.id.pager_message)).getText().toString());
				startService(intent);
			}
		});
	}
}
