/*
 * Shows a list of strings as a full-width dialog pinned to the bottom of the screen and reports
 * the user's choice through a callback. The constructor only stores the context, list and
 * callback. onCreate builds the views and binds each string to a row; a click on a row hands back
 * the dialog, the row position and the string, and a cancel label calls the callback's cancel
 * method. The dialog never dismisses itself, so the callback decides whether to close it.
 */
package com.cyleto.smarttranslate.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyleto.smarttranslate.R;
import com.cyleto.smarttranslate.adapter.CommonAdapter;
import com.cyleto.smarttranslate.adapter.RecycleViewLineDivider;
import com.cyleto.smarttranslate.adapter.ViewHolder;

import java.util.List;

public class SelectorDialog extends Dialog {
    private RecyclerView selectorList;
    private CommonAdapter<String> adapter;
    private List<String> list;
    private Context context;
    private TextView selectorTvCancel;
    private OnSelectorCallback callback;
    private Vibrator vibrator;

    /**
     * Nothing is built here; the views and adapter are created in onCreate, which runs when the
     * dialog is first shown.
     */
    public SelectorDialog(Context context, @NonNull List<String> list, @NonNull OnSelectorCallback callback) {
        super(context);
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after content
        // has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selector_dialog);
        selectorList = findViewById(R.id.selector_list);
        adapter = new CommonAdapter<String>(context, R.layout.selector_item, list) {
            @Override
            public void convert(ViewHolder holder, final String s, final int position) {
                holder.setText(R.id.tv_selecotor_item, s);
                holder.setOnClickListener(R.id.tv_selecotor_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.selectorItem(SelectorDialog.this, position, s);
                    }
                });
            }
        };
        selectorList.setLayoutManager(new LinearLayoutManager(context));
        selectorList.setAdapter(adapter);
        selectorList.addItemDecoration(new RecycleViewLineDivider(context, LinearLayoutManager.VERTICAL, R.drawable.item_divier));

        selectorTvCancel = findViewById(R.id.selector_tv_cancel);
        selectorTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.cancel(SelectorDialog.this);
            }
        });

        Window window = getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();

        // Using the full display width in pixels, together with bottom gravity, makes the dialog
        // span the screen from edge to edge.
        params.width = display.getWidth();
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.Selectorwindow);

        // Vibrates for 80 milliseconds each time onCreate runs, which happens once per dialog
        // instance.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(80);
    }

    /**
     * Both methods receive the dialog so the caller can dismiss it; position is the value the
     * adapter passed to convert for that row.
     */
    public interface OnSelectorCallback {
        void cancel(SelectorDialog dialog);

        void selectorItem(SelectorDialog dialog, int position, String value);
    }
}
