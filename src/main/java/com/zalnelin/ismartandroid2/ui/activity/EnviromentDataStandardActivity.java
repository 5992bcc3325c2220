package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;

/**
 * Chooses the standard of the environment data, an index into enviroment_standard_array (0: °C
 * and the Chinese PM scale, else °F and the US AQI). The choice is saved as
 * CONFIG/EnviromentDataStandard and set on iSmartApplication.enviromentStandard.
 */
public class EnviromentDataStandardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.enviroment_standard_array)));
		list.setItemChecked(getSharedPreferences("CONFIG", MODE_PRIVATE).getInt("EnviromentDataStandard", 0), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putInt("EnviromentDataStandard", position).commit();
				iSmartApplication.enviromentStandard = position;
				finish();
			}
		});
		setContentView(list);
	}
}
