/*
 * Shows the accounts the user shares with. onCreateView inflates the layout and passes a handler
 * from listAccounts to RemoteUserService. The handler parses the reply as JSON; when result is
 * true it fills shared_list from the value array, and any other outcome shows a net_err toast.
 * listAccounts is static and package-visible and needs only a view that holds shared_list and
 * shared_none.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 我共享给别人的帐号: the first tab of SharedAccountActivity. It lists the accounts that the user
 * shares with, or says that nothing is shared.
 */
public class SharedToOthersFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shared_to_others_fragment, container, false);
		RemoteUserService.requestSharedToOthers(listAccounts(view));
		return view;
	}

	/** Lists the answer's account names in shared_list; shared_none shows when there are none. */
	static AsyncHttpResponseHandler listAccounts(final View view) {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject value = (JSONObject) new JSONParser().parse(content);
					// Only a Boolean true counts as success; a missing or false result goes to the
					// failure branch.
					if (Boolean.TRUE.equals(value.get("result"))) {
						ListView list = (ListView) view.findViewById(R.id.shared_list);
						list.setAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1,
								(JSONArray) value.get("value")));
						// Set after the adapter, so an empty array shows shared_none instead of an
						// empty list.
						list.setEmptyView(view.findViewById(R.id.shared_none));
					} else {
						// A rejected answer reaches onFailure with a null error and unparsable
						// text with the ParseException. Both only show the toast.
						onFailure(null, content);
					}
				} catch (ParseException e) {
					onFailure(e, content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(view.getContext(), R.string.net_err, Toast.LENGTH_LONG).show();
			}
		};
	}
}
