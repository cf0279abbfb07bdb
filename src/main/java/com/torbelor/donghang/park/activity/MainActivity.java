/*
 * Routes launch: unless the agreement flag is stored true, opens the agreement screen; otherwise
 * opens HomeActivity and finishes itself.
 */
package com.torbelor.donghang.park.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torbelor.donghang.park.utils.SpUtil;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpUtil.getBoolean("openFirst");
        // finish runs only on the home path, so this activity stays behind the agreement screen.
        if (!SpUtil.getBoolean("IS_OK_AGREEMENT")) {
            Intent intent = new Intent(this, AgreementActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

    }
}
