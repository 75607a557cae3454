/*
 * Lets the user pick English or Taiwan. The heading is labelled in the language currently held in
 * the shared GlobalVariable. Each button stores its language code in memory and writes the
 * matching name to the settings file.
 */
package com.brivora.canvaspointdrawer;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Chooses the language. The choice is kept in PowerSystem.dat as its name followed by a comma,
 * which MainActivity reads at the next start; an open main screen switches at its next tick.
 */
public class Setup extends AppCompatActivity {

    GlobalVariable gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        gv = (GlobalVariable) getApplicationContext();

        TextView tvHead = (TextView) findViewById(R.id.textView);
        // Only codes 0 and 1 get a heading here; any other value leaves the layout's own text.
        if (gv.Language == 0) {
            tvHead.setText("Setup", TextView.BufferType.EDITABLE);
        }
        if (gv.Language == 1) {
            tvHead.setText("Setup 系統設定", TextView.BufferType.EDITABLE);
        }

        Button btEnglish = (Button) findViewById(R.id.b_english);
        Button btTaiwan = (Button) findViewById(R.id.b_taiwan);
        // Code 0 pairs with the name English and code 1 with Taiwan, the same names that are
        // written to the file.
        btEnglish.setOnClickListener(v -> setLanguage(0, "English"));
        btTaiwan.setOnClickListener(v -> setLanguage(1, "Taiwan"));
    }

    private void setLanguage(int language, String name) {
        // Memory is updated before the write, so the open app uses the new language even when the
        // file can't be written.
        gv.Language = language;
        try {
            // MODE_PRIVATE replaces the file's whole content, so it only ever holds the latest
            // choice, such as "Taiwan,".
            FileOutputStream file = openFileOutput("PowerSystem.dat", MODE_PRIVATE);
            OutputStreamWriter out = new OutputStreamWriter(file);
            out.write(name + ",");
            out.flush();
            out.close();
        } catch (IOException e) {
        }
        Toast.makeText(Setup.this, "Language: " + name, Toast.LENGTH_LONG).show();
    }
}
