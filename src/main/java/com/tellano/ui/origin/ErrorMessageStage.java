/*
 * Shows a title and a message taken from the stage's arguments under the keys title and message,
 * with one button; both that button and back exit with false.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.utils.ResourcesUtil;

public class ErrorMessageStage extends Stage {

	@Override
	protected void onBack() {
		requestExit(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
				"sevenga_fragment_error_message"), null);

		TextView title = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(),
				"sevenga_error_title"));

		// The arguments bundle must be set before the view is created, since both text views read
		// from it.
		title.setText(getArguments().getString("title"));
		TextView text = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(),
				"sevenga_error_message"));
		text.setText(getArguments().getString("message"));
		view.findViewById(ResourcesUtil.getId(getActivity(), "tourist_sure_btn"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestExit(false);
					}
				});
		return view;
	}
}
