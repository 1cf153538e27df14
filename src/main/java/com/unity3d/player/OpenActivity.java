/*
 * Shows a consent screen before the Unity player activity starts, and remembers consent in the
 * "privacy" SharedPreferences file. onCreate first reads the stored flag and moves straight on
 * when it starts with "yes". Otherwise the user must tick an image-button checkbox, whose selected
 * state is the only record of consent until the start button saves the flag. Two buttons open the
 * privacy policy and user agreement pages in an external viewer, and the end button exits the
 * process. toMainActivity looks up the Unity activity by name, starts it and finishes this screen.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class OpenActivity extends Activity {
    private Button imgbtn_end ;
    private Button imgbtn_start;
    private Button privacy_Btn;
    private Button user_Btn;
    private TextView mEDit_username;
    private TextView mEDit_password;
    private Toast toast;
    private TextView Title;
    /**
     * Preference key for the consent flag; onCreate reads it and the start button writes it.
     */
    private static String FIELD_NAME_KEY_AGREEMENT = "agreement_privacy";
    private String privacyUrl = "https://notes.example/s/privacy";
    private String userUrl = "https://notes.example/s/user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_open);

        // Skip this screen once the privacy agreement has been accepted
        SharedPreferences privacyPreferences = getSharedPreferences("privacy",Context.MODE_PRIVATE);
        // The "none" default covers the first launch, when the key is absent, so that case fails
        // the startsWith check below.
        String flag = privacyPreferences.getString(FIELD_NAME_KEY_AGREEMENT,"none");
        // The start button stores "yest", which starts with "yes", so later launches pass this
        // check.
        if(flag.startsWith("yes")){
            // finish() does not return from onCreate, so the listener setup below still runs on a
            // finishing activity.
            toMainActivity();
        }
        final ImageButton checkboxIB = findViewById(R.id.yl_imgbtn_checkbox);
        // The checkbox starts unselected each time the screen is created; its state is not saved
        // in the bundle.
        checkboxIB.setSelected(false);
        checkboxIB.setImageDrawable(getResources().getDrawable(R.drawable.yl_kongbai));
        checkboxIB.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Toggles first, then sets the drawable to match the new state.
                checkboxIB.setSelected(!checkboxIB.isSelected());
                if(checkboxIB.isSelected()){
                    checkboxIB.setImageDrawable(getResources().getDrawable(R.drawable.yl_duigou));
                }else{
                    checkboxIB.setImageDrawable(getResources().getDrawable(R.drawable.yl_kongbai));
                }
            }
        });
        this.imgbtn_end = this.findViewById(R.id.imgbtn_end);
        imgbtn_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the whole app process with status 0 instead of finishing only this
                // activity.
                System.exit(0);
            }

        });
        imgbtn_start = this.findViewById(R.id.imgbtn_start);
        imgbtn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkboxIB.isSelected()){
                    SharedPreferences privacyPreferences = getSharedPreferences("privacy",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = privacyPreferences.edit();
                    editor.putString(FIELD_NAME_KEY_AGREEMENT, "yest");
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();
                    toMainActivity();
                }
                else
                {
                    // One Toast is reused so repeated taps replace the message instead of queueing
                    // new ones.
                    if(OpenActivity.this.toast==null)
                    {
                        OpenActivity.this.toast= Toast.makeText(OpenActivity.this, "继续游戏前请先同意隐私政策", Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        OpenActivity.this.toast.setText("继续游戏前请先同意隐私政策");
                    }
                    OpenActivity.this.toast.show();
                }

            }

        });

        this.privacy_Btn = this.findViewById(R.id.btn_provicy);
        this.privacy_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // ACTION_VIEW on a web URI lets the system choose an app to open it.
                Uri url=Uri.parse(privacyUrl);
                Intent intent=new Intent(Intent.ACTION_VIEW,url);
                startActivity(intent);
            }

        });
        this.user_Btn = this.findViewById(R.id.btn_user_protocol);
        this.user_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Uri url=Uri.parse(userUrl);
                Intent intent=new Intent(Intent.ACTION_VIEW,url);
                startActivity(intent);
            }

        });
    }
    private void toMainActivity()
    {
        try {
            // The class is resolved by name at runtime; if it is missing, the catch logs the error
            // and no activity starts.
            Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayerActivity");
            Intent intent = new Intent(OpenActivity.this, unityPlayerClass);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d("error",e.toString());
        }
        // Runs on both success and failure, so this screen is always closed and removed from the
        // back stack.
        finish();


    }

}
