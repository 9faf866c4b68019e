/*
 * Base for the validation screens that gives every subclass the same content layout in onCreate,
 * so subclasses can find its views after calling super.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drabeza.carrierbilling.R;
import com.drabeza.carrierbilling.presentation.base.BaseActivity;

public abstract class AbstractKiwiValidationActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcb_layout_activity_kiwi_validation);
    }

}
