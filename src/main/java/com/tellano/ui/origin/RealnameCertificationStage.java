/*
 * Collects a real name and an ID number and checks them with validRealName and
 * validIdentification. It then sends both, with the username and password from this stage's
 * arguments, as a UserIdentificationRequest. The first invalid field is flagged with alert() and
 * nothing is sent. On success the stage leaves through onBack; on failure it shows the server's
 * message and stays open. Cancel and back both call requestExit(false).
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.network.UserIdentificationRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

public class RealnameCertificationStage extends Stage {

    private EditTextWrapper nameText;
    private EditTextWrapper identificationText;

    @Override
    protected void onBack() {
        requestExit(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_realname_certification"), null);
        EditText nameEdit = (EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_certifecation_name_edittext"));
        ImageView nameClear = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_certifecation_name_clear"));
        ImageView nameAlert = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_certifecation_name_alert"));
        nameText = new EditTextWrapper(nameEdit, nameClear, nameAlert);
        EditText identificationEdit = (EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_certifecation_identification_edittext"));
        ImageView identificationClear = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_certifecation_identification_clear"));
        ImageView identificationAlert = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_certifecation_identification_alert"));
        identificationText = new EditTextWrapper(identificationEdit, identificationClear, identificationAlert);
        view.findViewById(ResourcesUtil.getId(getActivity(), "realname_certifecation_cancel_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        view.findViewById(ResourcesUtil.getId(getActivity(), "realname_certifecation_identification_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameText.getText();
                String identification = identificationText.getText();
                // The name is checked before the ID number, so only the first bad field is flagged
                // per click.
                if(!validRealName(name)) {
                    nameText.alert();
                } else if(!validIdentification(identification)) {
                    identificationText.alert();
                } else {
                    // Needs arguments holding "username" and "password"; getArguments() is
                    // dereferenced with no null check.
                    new UserIdentificationRequest(getArguments().getString("username"), getArguments().getString("password"), name, identification) {
                        @Override
                        protected void onUserIdentificationSuccess() {
                            // Success reuses onBack, so the stage exits the same way as cancel.
                            onBack();
                        }

                        @Override
                        protected void onUserIdentificationFailed(int errorCode, String errorMessage) {
                            showErrorMessage(errorMessage);
                        }
                    }.connect();
                }
            }
        });
        return view;
    }
}
