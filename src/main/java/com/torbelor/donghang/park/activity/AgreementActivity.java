/*
 * Gates app start on the user-agreement and privacy-policy consent. Until SpUtil holds
 * IS_OK_AGREEMENT, a dialog asks for consent. Accepting initialises the app's third-party SDKs,
 * stores the flag and opens HomeActivity. Declining opens a second dialog: going back from it
 * shows the first dialog again, and refusing turns JCollection auth off and ends the process. The
 * highlighted phrases in both dialogs open the matching page in BrowserActivity.
 */
package com.torbelor.donghang.park.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.jiguang.api.utils.JCollectionAuth;

import com.anthonycr.grant.PermissionsManager;
import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.app.App;
import com.torbelor.donghang.park.utils.SpUtil;

public class AgreementActivity extends AppCompatActivity {
    private static final String homeUrl = "file:///android_asset/dist/index.html";
    private static final String TAG = "AgreementActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // toMainActivity sets the flag, so after one acceptance later launches go straight to
        // initData.
        if(!SpUtil.getBoolean("IS_OK_AGREEMENT")){
            showAgreementDialog();
        }else {
            initData();
        }

    }
    private void showAgreementDialog(){
        final AgreementDialog dialog = new AgreementDialog(this);
        String appName = getString(R.string.appName);
        dialog.setTitle("欢迎使用" + appName);
        String str = getString(R.string.agreement);
        // replaceAll treats "bipark" as a regular expression and puts the app name in place of
        // each match in the agreement text.
        String target = str.replaceAll("bipark",appName);
        SpannableString spannableString = new SpannableString(target);
        // The span covers the first "用户协议" found by indexOf; the resource text must contain the
        // phrase, since a missing one gives -1 and setSpan rejects that range.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.i(TAG, "onClick: ");
                toYonghuxieyi();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#0083fe"));
            }
        }, target.indexOf("用户协议"), target.indexOf("用户协议") + ("用户协议").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.i(TAG, "onClick: ");
                toYinsizhengce();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#0083fe"));
            }
        }, target.indexOf("隐私政策"), target.indexOf("隐私政策") + ("隐私政策").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        dialog.setContent(spannableString);
        dialog.setFailedBtn("不同意");
        dialog.setOkBtn("同意");
        // The dialog does not close itself; each handler dismisses it before moving on to the next
        // step.
        dialog.setListener(new AgreementDialog.IActionListener() {
            @Override
            public void onOk(AgreementDialog dialog) {
                dialog.dismiss();
                initData();
            }

            @Override
            public void onFailed(AgreementDialog dialog) {
                dialog.dismiss();
                showAgainDialog();
            }
        });
        dialog.show();
    }
    private void showAgainDialog(){
        final AgreementDialog dialog = new AgreementDialog(this);
        dialog.setTitle("提示信息");
        // The spans use fixed offsets into this exact string: characters 16 to 19 are "用户协议" and
        // 21 to 24 are "隐私政策", so editing the text means recounting both ranges.
        SpannableString spannableString = new SpannableString("尊敬的用户,您需要详细阅读并同意用户协议及隐私政策,才可以使用我们的服务");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toYonghuxieyi();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#0083fe"));
            }
        }, 16, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toYinsizhengce();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#0083fe"));
            }
        }, 21, 25, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        dialog.setContent(spannableString);
        dialog.setFailedBtn("不用了");
        // The "上一步" button returns to the first consent dialog, so the user can loop between the
        // two dialogs.
        dialog.setOkBtn("上一步");
        dialog.setListener(new AgreementDialog.IActionListener() {
            @Override
            public void onOk(AgreementDialog dialog) {
                dialog.dismiss();
                showAgreementDialog();
            }

            @Override
            public void onFailed(AgreementDialog dialog) {
                dialog.dismiss();
                // Collection is turned off before System.exit, so the refusal is applied even
                // though the process ends right after.
                JCollectionAuth.setAuth(AgreementActivity.this, false);
                System.exit(0);
            }
        });
        dialog.show();
    }
    private void toYinsizhengce() {
          Intent intent = new Intent(this,BrowserActivity.class);
          intent.putExtra("url", "https://docs.example/yinsizhengce/");
          // The second putExtra under the same "url" key replaces the first one, so
          // BrowserActivity receives the local asset route.
          intent.putExtra("url", "file:///android_asset/dist/index.html#/agreement?showheader=false");
          startActivity(intent);
    }

    private void toYonghuxieyi() {
        Intent intent = new Intent(this,BrowserActivity.class);
        intent.putExtra("url", "file:///android_asset/dist/index.html#/agreement/tactics?showheader=false");
        startActivity(intent);
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermission() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!isHasPermissionAll(permissions)) {
            requestPermissions(permissions,
                    REQUEST_CODE_ASK_SINGLE_PERMISSION_BASE);
        } else {
            initData();
        }
    }
    /**
     * 0x201 is 513; onRequestPermissionsResult uses it to tell this activity's own storage request
     * apart from PermissionsManager requests.
     */
    public static final int REQUEST_CODE_ASK_SINGLE_PERMISSION_BASE = 0x201;
    private boolean isHasPermissionAll(String[] permissions) { // 权限校验
        for (String p : permissions) {
            // Returns false at the first permission that is not granted, and true for an empty
            // array.
            if (ContextCompat.checkSelfPermission(this, p) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_SINGLE_PERMISSION_BASE:
                // Only the first result is checked. A denial, or an empty result from a cancelled
                // request, shows the consent dialog again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                } else {
                    showAgreementDialog();
                }
                break;
            default:
                // Results for any other request code go to PermissionsManager, so requests this
                // activity made through it still reach their callbacks.
                PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
                break;
        }
    }
    private void initData() {
        // The third-party SDKs start only here, after consent or on a launch where the flag is
        // already set.
        App.getInstance().initThirdSdk();
        toMainActivity();
    }

    private void toMainActivity() {
        SpUtil.setBoolean("IS_OK_AGREEMENT", true);
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes this gate from the back stack, so Back from HomeActivity does not
        // return to it.
        this.finish();
    }
}
