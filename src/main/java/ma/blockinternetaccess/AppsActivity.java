/*
 * Screen that lists installed apps in a RecyclerView with a search box, showing a non-cancellable
 * loading dialog until AppsLoader delivers the list. onCreate wires the clear button and the text
 * watcher and shows the dialog. It then loads at once when the cache is filled, or after 400 ms
 * otherwise. The onResult callback builds the adapter and hides the dialog. The options menu opens
 * AppsLoader's notice or battery dialog.
 */
package ma.blockinternetaccess;

import Adapters.appsAdapter;

import Interfaces.ItemSelected;
import Interfaces.onResult;

import Utils.AppsLoader;
import Utils.Uscreen;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

public class AppsActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    String TAG = "tag1";
    appsAdapter adapter;
    Dialog loadingDialog;
    EditText searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        Uscreen.Init(AppsActivity.this);
        getSupportActionBar().setElevation(0);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // searchView is read only on click, after the assignment below has run.
                searchView.setText("");
            }
        });
        searchView = (EditText)findViewById(R.id.searchView);
        searchView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each change sends the full current text, not just the edit, to the adapter's
                // search.
                adapter.search(s.toString());
            }
        });


        showLoadingDialog();
        // With a filled cache the callback fires synchronously, so the list is shown and the
        // dialog hidden before onCreate returns.
        if(AppsLoader.installedApps != null && AppsLoader.installedApps.size()> 0)
            loadApps();
        else {
            // With an empty cache the load is posted 400 ms later. If MainActivity's load is still
            // running, this callback joins it instead of starting a second one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadApps();
                }
            }, 400);
        }
    }
    void loadApps(){
        AppsLoader.loadApps(new onResult() {
            @Override
            public void onSeccuss(Object obj) {
                // Receives the list object AppsLoader holds in installedApps.
                showApps((List<myAppInfo>)obj);
                hideLoadingDialog();
            }
            @Override
            public void onFail(Object obj) {
            }

        },AppsActivity.this, true);
    }
    private void showApps(List<myAppInfo> pp){
        // Each call replaces both the layout manager and the adapter. Item selection is wired to a
        // listener that does nothing.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new appsAdapter(pp, new ItemSelected() {
            @Override
            public void onItemSelected(Object obj) {

            }
        });
        recyclerView.setAdapter(adapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Nulling the field makes a second call do nothing.
     */
    void hideLoadingDialog(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    public void showLoadingDialog(){
        loadingDialog = new Dialog(AppsActivity.this);
        loadingDialog.setContentView(R.layout.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.show();
        ViewGroup.LayoutParams recparams = loadingDialog.findViewById(R.id.bg).getLayoutParams();
        // 80% of the screen width, e.g. 576 px when Uscreen.width is 720.
        recparams.width = (int) (0.8 *Uscreen.width);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items still fall through to the superclass, whose result is returned.
        if(item.getItemId() == R.id.action_info){
            AppsLoader.showNotice(AppsActivity.this, null);
        }
        if(item.getItemId() == R.id.action_battery){
            AppsLoader.showBatteryDialog(AppsActivity.this, null);
        }
        return super.onOptionsItemSelected(item);
    }
}
