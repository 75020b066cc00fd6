/*
 * Debug screen that lists the app version, device, API endpoints and other configuration values as
 * title/value rows beneath a header showing DEV or PROD. setupContent builds the rows once from
 * AppConfig and Build, subscribes to the push token so a further row is appended whenever one
 * arrives, and attaches the adapter. The header's button opens a confirmation dialog whose
 * callback toggles the server and closes the screen. The token subscription is held in a
 * CompositeDisposable that onDestroy disposes.
 */
package dk.elvotec.cphairport.app.main.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;

import app.startup.AppConfig;
import melderel.DialogHelper;
import app.push.MarketingCloudManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentActivity extends AppCompatActivity
{
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_close)
    Button mBtnClose;

    private Adapter adapter;
    /**
     * Row data shared with the adapter; list index i appears at adapter position i + 1, after the
     * header.
     */
    private List<InfoItem> items;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Each emission appends one more row, so a stream that emits twice lists two tokens; the whole
     * list is then redrawn.
     */
    private void addPushTokenItem(String pushToken) {
        items.add(new InfoItem("SalesForce push token", pushToken));

        adapter.notifyDataSetChanged();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * The Danish message warns that all local data will be deleted; changeEnvironment is passed as
     * the dialog's callback.
     */
    private void showChangeEnvironmentConfirm() {
        DialogHelper.showMessageDialog(
                this,
                "Er du sikkert p\u00e5 at du vil du skifte milj\u00f8?\nAlle lokale data vil blive slettet.",
                true,
                this::changeEnvironment
        );
    }

    /**
     * DefaultLocale is suppressed because String.format uses the device locale for the version and
     * API number formats.
     */
    @SuppressLint({"DefaultLocale", "NotifyDataSetChanged"})
    private void setupContent() {
        items = new ArrayList<>();

        AppConfig config = AppConfig.getInstance();

        // For example, versionName "2.1" and versionCode 57 give "2.1 (57)".
        items.add(new InfoItem("App version", String.format("%s (%d)", config.versionName, config.versionCode)));
        items.add(new InfoItem("Phone and OS", String.format("%s %s\nAndroid version: %s (API %d)", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT)));
        items.add(new InfoItem("Acme API", config.jsonRpcUrl));
        items.add(new InfoItem("Acme Service version", config.dataDatabase));
        items.add(new InfoItem("IDP API", config.idpBaseUrl));
        items.add(new InfoItem("Flights API", config.flightInfoUrl));
        items.add(new InfoItem("Parking API", config.parkingUrl));
        items.add(new InfoItem("Shop Core services API", config.productsUrl));
        items.add(new InfoItem("Shop SOLR API", config.searchUrl));
        items.add(new InfoItem("Google Analytics tracking ID", config.analyticsId));
        items.add(new InfoItem("Rich Relevance endpoint", config.recommendationHost));
        items.add(new InfoItem("SalesForce url", config.marketingCloudUrl));

        // The token row is appended after the twelve fixed rows added above.
        disposables.add(MarketingCloudManager.getInstance().getPushToken()
                .subscribe(this::addPushTokenItem));

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter = new Adapter());

        mBtnClose.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Calls AppConfig.toggleTestServer and then finishes, so the screen is not left showing the
     * old values.
     */
    private void changeEnvironment() {
        AppConfig.toggleTestServer(this);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enviroment);
        ButterKnife.bind(this);

        setupContent();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the token subscription so that addPushTokenItem cannot run after the activity and
        // its views are gone.
        disposables.dispose();

        super.onDestroy();
    }

    /**
     * Immutable title/value pair for one row.
     */
    class InfoItem
    {
        final String title, value;

        InfoItem(String title, String value)
        {
            this.title = title;
            this.value = value;
        }
    }

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolderBase>
    {
        /**
         * Shifts the position by one for the header, e.g. adapter position 3 binds items.get(2);
         * the header gets -1, which its no-op bind ignores.
         */
        @Override
        public void onBindViewHolder(Adapter.ViewHolderBase holder, int position)
        {
            // Position 0 is the header row
            holder.bind(position - 1);
        }

        @Override
        public int getItemViewType(int position)
        {
            // Type 0 is the header and type 1 a data row; onCreateViewHolder must handle the same
            // two values.
            return position == 0 ? 0 : 1;
        }

        @Override
        public Adapter.ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            switch (viewType)
            {
                case 0:
                    return new ViewHolderHeader(inflater.inflate(R.layout.cell_environment_header, parent, false));
                case 1:
                    return new ViewHolderCell(inflater.inflate(R.layout.cell_environment, parent, false));
                default:
                    // Unreachable while getItemViewType only returns 0 or 1.
                    throw new IllegalArgumentException("View type?");
            }
        }

        @Override
        public int getItemCount()
        {
            // One more than the row count, for the header, so the list shows the header alone
            // while items is null.
            return (EnvironmentActivity.this.items != null ? EnvironmentActivity.this.items.size() : 0) + 1;
        }

        abstract class ViewHolderBase extends RecyclerView.ViewHolder
        {
            ViewHolderBase(View itemView)
            {
                super(itemView);

                ButterKnife.bind(this, itemView);
            }

            /**
             * No-op by default; the header keeps the text it set at construction.
             */
            void bind(int position) {}
        }

        class ViewHolderHeader extends ViewHolderBase
        {

            @BindView(R.id.text_enviroment)
            TextView mTVEnvironment;
            @BindView(R.id.btn_change_environment)
            Button mBtnChangeEnvironment;

            ViewHolderHeader(View itemView)
            {
                super(itemView);

                // Read once when the holder is created; the label is not refreshed on rebind.
                boolean testServer = AppConfig.getInstance().testServer;
                mTVEnvironment.setText(testServer ? "DEV" : "PROD");

                mBtnChangeEnvironment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showChangeEnvironmentConfirm();
                    }
                });
            }
        }

        class ViewHolderCell extends ViewHolderBase
        {
            @BindView(R.id.cell_title)
            TextView mTVTitle;
            @BindView(R.id.cell_text)
            TextView mTVText;

            ViewHolderCell(View itemView)
            {
                super(itemView);
            }

            @Override
            void bind(int position)
            {
                // onBindViewHolder has already shifted position past the header.
                InfoItem item = EnvironmentActivity.this.items.get(position);
                mTVTitle.setText(item.title);
                mTVText.setText(item.value);
            }
        }
    }
}
