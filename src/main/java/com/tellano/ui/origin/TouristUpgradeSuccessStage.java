/*
 * Shows a guest-upgrade success notice: the confirm button calls requestExit(false), and back
 * calls requestExit(true) without calling super.onBack().
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.utils.ResourcesUtil;

public class TouristUpgradeSuccessStage extends Stage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View self = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
                "sevenga_fragment_tourist_upgrade_success"), null);

        // 游客升级成功
        View sureButton = self.findViewById(ResourcesUtil.getId(getActivity(), "tourist_sure_btn"));
        // Confirming exits with false, unlike back, which passes true.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExit(false);
            }
        });

        return self;
    }

    @Override
    protected void onBack() {
        requestExit(true);
    }

}
