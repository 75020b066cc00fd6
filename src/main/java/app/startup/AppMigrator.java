package app.startup;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Migrates the data an earlier app version left behind, on the first start after the update
 * (AppConfig.versionStatus 3). The cached account info of the old version is dropped, so it is
 * loaded again in the current format; the session itself is kept. The sync that follows runs in
 * full. When migration completes, the current version is recorded.
 */
public class AppMigrator {

    private final Context context;

    public AppMigrator(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Completable migrate() {
        return Completable.fromAction(this::migrateData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void migrateData() {
        Timber.d("Migrating data of an earlier app version...");

        SharedPreferences userData = context.getSharedPreferences("CPHUserData", Context.MODE_PRIVATE);
        if (!userData.edit().remove("CPHAccountInfo").commit()) {
            throw new IllegalStateException("Failed to clear cached account info");
        }

        AppConfig.migrationDone(context);
        Timber.d("Migration complete");
    }
}
