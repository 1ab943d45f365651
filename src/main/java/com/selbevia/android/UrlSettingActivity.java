/*
 * Settings screen for the server endpoints. Preset buttons and a free-text field write
 * URLHelper.getInstance().URL, and three taxi presets write TAXI_URL together with TAXI_SERCRET.
 * The TextViews url and taxiUrl show the current values. After every change, updateUrlBackground
 * or updateTaxiUrlBackground reads the value back from URLHelper, paints the matching preset blue
 * and the rest white. The highlight therefore follows the shared state, not the last button
 * pressed. onCreate shows the values URLHelper already holds, so reopening the screen reflects
 * earlier choices.
 */
package com.selbevia.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbevia.android.helper.URLHelper;
import com.selbevia.android.utils.StringUtils;

public class UrlSettingActivity extends BaseActivity implements View.OnClickListener {
    private EditText editUrl;
    /**
     * url and taxiUrl only display values. The others are preset buttons whose background color
     * marks the active preset.
     */
    TextView url,testUrl,produceUrl,baoleiUrl,taxiUrl,taxiTest,taxiProduce,taxiTest1;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.test_url:
                URLHelper.getInstance().URL = "http://192.168.0.101:80/api/";
                url.setText("http://192.168.0.101:80/api/");
                updateUrlBackground();
                break;
            case R.id.produce_url:
                URLHelper.getInstance().URL = "http://api.service.example/api/";
                url.setText("http://api.service.example/api/");
                updateUrlBackground();
                break;
            case R.id.baolei_url:
                URLHelper.getInstance().URL = "http://203.0.113.10/api/";
                url.setText("http://203.0.113.10/api/");
                updateUrlBackground();
                break;
            // The typed value is trimmed and used only if non-empty, so whitespace-only input is
            // ignored. A typed value equal to a preset highlights that preset; any other value
            // leaves all three white.
            case R.id.btn_edit:
                if (!StringUtils.isEmpty(editUrl.getText().toString().trim())){
                    URLHelper.getInstance().URL = editUrl.getText().toString().trim();
                    url.setText(editUrl.getText().toString().trim());
                    updateUrlBackground();
                }
                break;
            // Each taxi preset sets the URL and the secret together, so the pair stays matched.
            // The two test presets share one secret value, and the production preset uses another.
            // There is no free-text entry for the taxi endpoint.
            case R.id.taxi_test:
                URLHelper.getInstance().TAXI_URL = "http://203.0.113.11:8080/api-general";
                URLHelper.getInstance().TAXI_SERCRET = "YOUR_TAXI_TEST_SECRET";
                taxiUrl.setText("http://203.0.113.11:8080/api-general");
                updateTaxiUrlBackground();
                break;
            case R.id.taxi_test1:
                URLHelper.getInstance().TAXI_URL = "http://203.0.113.12:8080/api-general";
                URLHelper.getInstance().TAXI_SERCRET = "YOUR_TAXI_TEST_SECRET";
                taxiUrl.setText("http://203.0.113.12:8080/api-general");
                updateTaxiUrlBackground();
                break;
            case R.id.taxi_produce:
                URLHelper.getInstance().TAXI_URL = "http://taxi.partner.example/api-general";
                URLHelper.getInstance().TAXI_SERCRET = "YOUR_TAXI_SECRET";
                taxiUrl.setText("http://taxi.partner.example/api-general");
                updateTaxiUrlBackground();
                break;
            default:break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.urlsetting_layout);
        url = (TextView) findViewById(R.id.url);
        testUrl = (TextView) findViewById(R.id.test_url);
        testUrl.setOnClickListener(this);
        produceUrl = (TextView) findViewById(R.id.produce_url);
        produceUrl.setOnClickListener(this);
        baoleiUrl = (TextView) findViewById(R.id.baolei_url);
        baoleiUrl.setOnClickListener(this);
        editUrl = (EditText) findViewById(R.id.edit_url);
        final View editBtn = findViewById(R.id.btn_edit);
        editBtn.setOnClickListener(this);
        taxiUrl = (TextView) findViewById(R.id.taxi_url);
        taxiTest = (TextView) findViewById(R.id.taxi_test);
        taxiTest.setOnClickListener(this);
        taxiTest1 = (TextView) findViewById(R.id.taxi_test1);
        taxiTest1.setOnClickListener(this);
        taxiProduce = (TextView) findViewById(R.id.taxi_produce);
        taxiProduce.setOnClickListener(this);
        // The first display and highlight come from URLHelper's current fields, not from any
        // default in this class.
        url.setText(URLHelper.getInstance().URL);
        taxiUrl.setText(URLHelper.getInstance().TAXI_URL);
        updateUrlBackground();
        updateTaxiUrlBackground();

    }
    /**
     * Comparison is by exact string, so a URL that differs only by a trailing slash or by case
     * matches no preset, and all three buttons stay white.
     */
    public void updateUrlBackground(){
        if ("http://192.168.0.101:80/api/".equals(URLHelper.getInstance().URL)){
            testUrl.setBackgroundColor(getResources().getColor(R.color.blue));
            produceUrl.setBackgroundColor(getResources().getColor(R.color.white));
            baoleiUrl.setBackgroundColor(getResources().getColor(R.color.white));
        }else if ("http://api.service.example/api/".equals(URLHelper.getInstance().URL)){
            testUrl.setBackgroundColor(getResources().getColor(R.color.white));
            produceUrl.setBackgroundColor(getResources().getColor(R.color.blue));
            baoleiUrl.setBackgroundColor(getResources().getColor(R.color.white));
        }else if ("http://203.0.113.10/api/".equals(URLHelper.getInstance().URL)){
            testUrl.setBackgroundColor(getResources().getColor(R.color.white));
            produceUrl.setBackgroundColor(getResources().getColor(R.color.white));
            baoleiUrl.setBackgroundColor(getResources().getColor(R.color.blue));
        }else {
            testUrl.setBackgroundColor(getResources().getColor(R.color.white));
            produceUrl.setBackgroundColor(getResources().getColor(R.color.white));
            baoleiUrl.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
    /**
     * The same exact-match rule applies to TAXI_URL across the two test presets and the production
     * one.
     */
    public void updateTaxiUrlBackground(){
        if ("http://203.0.113.11:8080/api-general".equals(URLHelper.getInstance().TAXI_URL)){
            taxiTest.setBackgroundColor(getResources().getColor(R.color.blue));
            taxiTest1.setBackgroundColor(getResources().getColor(R.color.white));
            taxiProduce.setBackgroundColor(getResources().getColor(R.color.white));
        }else if ("http://203.0.113.12:8080/api-general".equals(URLHelper.getInstance().TAXI_URL)){
            taxiTest.setBackgroundColor(getResources().getColor(R.color.white));
            taxiTest1.setBackgroundColor(getResources().getColor(R.color.blue));
            taxiProduce.setBackgroundColor(getResources().getColor(R.color.white));
        }else if ("http://taxi.partner.example/api-general".equals(URLHelper.getInstance().TAXI_URL)){
            taxiTest.setBackgroundColor(getResources().getColor(R.color.white));
            taxiTest1.setBackgroundColor(getResources().getColor(R.color.white));
            taxiProduce.setBackgroundColor(getResources().getColor(R.color.blue));
        }else {
            taxiTest.setBackgroundColor(getResources().getColor(R.color.white));
            taxiTest1.setBackgroundColor(getResources().getColor(R.color.white));
            taxiProduce.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
    private boolean hasPressedBack;
}
