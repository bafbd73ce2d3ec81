/*
 * Shows a static instruction screen under a title bar. The left icon is a back arrow that closes
 * the activity, the right icon is hidden, and the centre text is the instruction title. The status
 * bar is styled through ImmersionBar, which is set up in onCreate and released in onDestroy.
 */
package com.cyleto.smarttranslate.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.cyleto.smarttranslate.R;
import com.cyleto.smarttranslate.base.BaseActivity;

public class InstructionActivity extends BaseActivity implements View.OnClickListener {
    private ImmersionBar immersionBar;
    private ImageView menuLeft;
    private ImageView menuRight;
    private TextView menuText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both base-class flags are set before the layout is inflated, in the same order
        // ScanActivity uses.
        isOpenKeyListener = false;
        isOpenOneBackBtn =  true;
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
        setContentView(R.layout.instruction_ly);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(immersionBar != null)
            immersionBar.destroy();
    }

    private void initView() {
        menuLeft = findViewById(R.id.menu_left);
        menuLeft.setOnClickListener(this);
        menuText = findViewById(R.id.menu_text);
        menuRight = findViewById(R.id.menu_right);
        // INVISIBLE rather than GONE keeps the icon's space, so the title stays where the shared
        // bar layout puts it.
        menuRight.setVisibility(View.INVISIBLE);
        menuLeft.setImageResource(R.mipmap.back);
        menuText.setText(R.string.instruction_tilte);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the back icon has this listener, so any other id falls through and does
            // nothing.
            case R.id.menu_left:finish();break;
        }
    }

}
