/*
 * Shows a modal two-button dialog with a title and a body that can hold clickable spans. The views
 * are built in the constructor, so a caller can set the texts and the IActionListener before
 * show(). Button taps only forward to the listener, which must dismiss the dialog itself.
 */
package com.torbelor.donghang.park.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbelor.donghang.park.R;

public class AgreementDialog extends Dialog {
    private TextView titleTv;
    private TextView contentTv;
    private TextView okTv;
    private TextView failedTv;
    private IActionListener listener;

    public AgreementDialog(Context context) {
        super(context);
        // The views are inflated here instead of in onCreate, so the setters below can be used
        // before the dialog is first shown.
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_agreement, null);
        titleTv = view.findViewById(R.id.dialogTitle);
        contentTv = view.findViewById(R.id.dialogContent);
        okTv = view.findViewById(R.id.dialogOk);
        failedTv = view.findViewById(R.id.dialogFailed);
        // With no listener set, taps on either button do nothing and the dialog stays open.
        failedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onFailed(AgreementDialog.this);
                }
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onOk(AgreementDialog.this);
                }
            }
        });
        setContentView(view);
        // Together with setCanceledOnTouchOutside(false) in onCreate, neither Back nor an outside
        // tap closes the dialog; only the listener can.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the inflated layout decide the dialog's visible
        // shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
    }

    /**
     * Writes to the custom title view inflated in initView instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    /**
     * Without LinkMovementMethod, ClickableSpan regions in the content would not react to taps.
     */
    public void setContent(CharSequence content) {
        contentTv.setText(content);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());  //设置此方法，点击时才会有响应
    }
    public void setListener(IActionListener listener) {
        this.listener = listener;
    }
    public void  setOkBtn(String str){
        okTv.setText(str);
    }
    public void setFailedBtn(String str){
        failedTv.setText(str);
    }
    public interface IActionListener{
        void onOk(AgreementDialog dialog);
        void onFailed(AgreementDialog dialog);
    }
}
