/*
 * Keeps one app-wide, cached stream of merchants and their categories for the current language.
 * init creates the single instance and starts a timer. The timer first replays the snapshot stored
 * on disk, then every two hours downloads categories and merchants together, writes them to a
 * serialized file and records the save time and language in shared preferences. Each result is
 * pushed into a behavior subject on the main thread, which observeMerchants exposes read-only.
 * init must run before getInstance, which otherwise returns null.
 */
package app.merchants;


import io.reactivex.subjects.BehaviorSubject;
import timber.log.Timber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.api.AppPreferences;
import app.startup.AppConfig;

import dk.elvotec.cphairport.model.merchants.CPHMerchants;
import dk.elvotec.cphairport.model.merchants.Merchant;
import dk.elvotec.cphairport.model.merchants.MerchantCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import ua.d_2;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class MerchantRepository {

  /**
   * Set only by init; calling init again replaces it and starts a second refresh timer.
   */
  private static MerchantRepository instance;

  /**
   * Serves both as the period between remote refreshes and as the age after which a stored
   * snapshot is due: 2 hours, or 7200 seconds.
   */
  private static final Duration refreshInterval = Duration.standardHours(2);

  /**
   * Replays the latest snapshot to each new subscriber, so late observers get current data without
   * waiting for the next refresh.
   */
  private final BehaviorSubject<CPHMerchants> merchantsSubject = BehaviorSubject.create();
  private final MerchantApi api = new MerchantServiceFactory().service();
  private final SharedPreferences preferences = AppPreferences.getInstance().getDefaultPreferences();

  private MerchantRepository() {
  }

  /**
   * Builds the instance eagerly, which also creates the API service and reads the preferences
   * handle, then starts the refresh subscription.
   */
  public static void init(Context context) {
    instance = new MerchantRepository();
    instance.scheduleRefresh(context);
  }

  public static MerchantRepository getInstance() {
    return instance;
  }

  /**
   * Builds the one long-lived subscription that feeds merchantsSubject. A failed remote fetch on a
   * tick becomes an empty result, so the interval keeps running. A failed local read falls back to
   * one remote fetch, and if that also fails nothing is emitted. The stored file is replayed
   * whenever a timestamp exists, even when its saved language differs from the current one.
   */
  private void scheduleRefresh(Context context) {
    final DateTime timestamp = getSavedTimestamp();
    String language = getSavedLanguage();

    // Zero means the first remote fetch happens at once. This is used when nothing was saved yet
    // or when the saved language differs from the current one.
    long initialDelaySeconds = 0;

    if (timestamp != null && TextUtils.equals(language, AppConfig.getInstance().language)) {
      Duration timePassed = new Duration(timestamp, DateTime.now());
      Duration timeLeft = refreshInterval.minus(timePassed);
      // Example: a snapshot saved 30 minutes ago in the current language gives 7200 - 1800 = 5400
      // seconds before the first remote fetch.
      initialDelaySeconds = timeLeft.getStandardSeconds();
    }
    long intervalSeconds = refreshInterval.getStandardSeconds();

    Timber.d("Starting merchants refresh. Timestamp: %s, Initial delay: %d, interval: %d", timestamp, initialDelaySeconds, intervalSeconds);

    // Stored merchants are emitted first when a timestamp exists, then remote ones on every interval tick
    Observable.interval(initialDelaySeconds, intervalSeconds, TimeUnit.SECONDS)
      .flatMapMaybe(t -> Single.wrap(fetchRemoteMerchants(context, t)).toMaybe().onErrorComplete())
      .startWith(timestamp == null ? Observable.<CPHMerchants>empty() : loadLocalMerchants(context)
        .onErrorResumeNext(e -> fetchAfterLocalError(context, e))
        .toMaybe().onErrorComplete()
        .toObservable())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(merchantsSubject);
  }

  /**
   * Handles a failed local read, such as a missing file. Its remote result takes the startWith
   * slot, ahead of any interval tick.
   */
  private SingleSource<CPHMerchants> fetchAfterLocalError(Context context, Throwable e) {
    Timber.e("Failed to load local merchants, falling back to remote");
    return refreshMerchants(context);
  }

  /**
   * The tick number t is ignored; every tick performs the same fetch-and-save.
   */
  private SingleSource<CPHMerchants> fetchRemoteMerchants(Context context, Long t) {
    return refreshMerchants(context);
  }

  /**
   * A fetched snapshot is emitted only after it has been written. A write error fails the whole
   * Single, so unsaved data never reaches subscribers.
   */
  private Single<CPHMerchants> refreshMerchants(Context context) {
    return fetchMerchants()
      .flatMap(merchants -> persistMerchants(context, merchants));
  }

  /**
   * Reads the file on the io scheduler. A missing file or an incompatible serialized class
   * surfaces as onError.
   */
  private Single<CPHMerchants> loadLocalMerchants(Context context) {
    return Single
      .fromCallable(() -> readMerchantsFile(context))
      .subscribeOn(Schedulers.io())
      .doOnSubscribe(MerchantRepository::logLocalMerchantsLoading)
      .doOnSuccess(MerchantRepository::logLocalMerchantsLoaded)
      .doOnError(MerchantRepository::logLocalMerchantsError);
  }

  /**
   * Turns the write into a Single that re-emits the same snapshot once the write completes.
   */
  private SingleSource<CPHMerchants> persistMerchants(Context context, CPHMerchants merchants) {
    return createPersistCompletable(context, merchants)
      .toSingleDefault(merchants);
  }

  /**
   * The language is read once, so both requests and the saved snapshot use the same value. zip
   * subscribes to both requests and fails if either one fails.
   */
  private Single<CPHMerchants> fetchMerchants() {
    String language = AppConfig.getInstance().language;
    return Single.zip(
      fetchCategories(language),
      fetchMerchantList(language),
      MerchantData::new)
      .map(merchantData -> toMerchants(language, merchantData));
  }

  private Single<List<MerchantCategory>> fetchCategories(String language) {
    return api
      .getMerchantCategories(language)
      .doOnSubscribe(MerchantRepository::logRemoteCategoriesLoading)
      .compose(d_2.c())
      .doOnSuccess(MerchantRepository::logRemoteCategoriesLoaded)
      .doOnError(MerchantRepository::logRemoteCategoriesError);
  }

  private Single<List<Merchant>> fetchMerchantList(String language) {
    return api.getAllMerchants(language, true)
      .doOnSubscribe(MerchantRepository::logRemoteMerchantsLoading)
      .compose(d_2.c())
      .doOnSuccess(MerchantRepository::logRemoteMerchantsLoaded)
      .doOnError(MerchantRepository::logRemoteMerchantsError);
  }

  private static CPHMerchants toMerchants(String language, MerchantData data) {
    return new CPHMerchants(data.categories, data.merchants, language);
  }

  /**
   * Runs the file write on the io scheduler, keeping disk work off the main thread where results
   * are later observed.
   */
  private Completable createPersistCompletable(Context context, CPHMerchants merchants) {
    return Completable
      .fromAction(() -> writeMerchantsFile(context, merchants))
      .subscribeOn(Schedulers.io())
      .doOnSubscribe(MerchantRepository::logPersistingMerchants)
      .doOnComplete(MerchantRepository::logMerchantsPersisted)
      .doOnError(MerchantRepository::logPersistError);
  }

  private File getMerchantsFile(Context context) {
    return new File(context.getFilesDir(), "merchants");
  }

  /**
   * Deserializes the object written by writeMerchantsFile. The finally block closes the file
   * stream even when readObject or the cast throws.
   */
  private CPHMerchants readMerchantsFile(Context context) throws IOException, ClassNotFoundException {
    File file = getMerchantsFile(context);
    FileInputStream fileInputStream = new FileInputStream(file);
    CPHMerchants merchants;
    try {
      ObjectInputStream inputStream = new ObjectInputStream(fileInputStream);
      merchants = (CPHMerchants) inputStream.readObject();
      inputStream.close();
    } finally {
      fileInputStream.close();
    }

    return merchants;
  }

  private void writeMerchantsFile(Context context, CPHMerchants merchants) throws IOException {
    File file = getMerchantsFile(context);
    if (!file.exists() && file.createNewFile()) {
      Timber.d("Created merchants file");
    }
    FileOutputStream fileOutputStream = new FileOutputStream(file);
    try {
      ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
      outputStream.writeObject(merchants);
      outputStream.close();
    } finally {
      fileOutputStream.close();
    }

    // The timestamp and language are recorded only after both streams close without error. A
    // failed write therefore leaves the inputs of the next start's delay calculation unchanged.
    saveTimestamp();
    saveLanguage(merchants.getLanguage());
  }

  /**
   * Parses the ISO text written by saveTimestamp. It returns null when nothing has been saved,
   * which makes scheduleRefresh skip the local replay and fetch at once.
   */
  private DateTime getSavedTimestamp() {
    String raw = this.preferences.getString("merchants_timestamp", null);
    return raw != null ? DateTime.parse(raw) : null;
  }

  private void saveTimestamp() {
    this.preferences.edit()
      .putString("merchants_timestamp", DateTime.now().toString())
      .apply();
  }

  private String getSavedLanguage() {
    return this.preferences.getString("merchants_language", null);
  }

  private void saveLanguage(String language) {
    this.preferences.edit()
      .putString("merchants_language", language)
      .apply();
  }

  /**
   * hide keeps callers from casting back to the subject and pushing their own values.
   */
  public Observable<CPHMerchants> observeMerchants() {
    return this.merchantsSubject.hide();
  }

  private static void logRemoteMerchantsLoading(Disposable disposable) {
    Timber.d("Loading remote merchants...");
  }

  private static void logRemoteMerchantsLoaded(List<Merchant> merchants) {
    Timber.d("%d merchants loaded successfully!", merchants.size());
  }

  private static void logRemoteMerchantsError(Throwable e) {
    Timber.e("Failed to load merchants");
  }

  private static void logRemoteCategoriesLoading(Disposable disposable) {
    Timber.d("Loading remote merchant categories...");
  }

  private static void logRemoteCategoriesLoaded(List<MerchantCategory> categories) {
    Timber.d("%d merchant categories loaded successfully!", categories.size());
  }

  private static void logRemoteCategoriesError(Throwable e) {
    Timber.e("Failed to load merchant categories");
  }

  private static void logLocalMerchantsLoading(Disposable disposable) {
    Timber.d("Loading local merchants...");
  }

  private static void logLocalMerchantsLoaded(CPHMerchants merchants) {
    Timber.d("Local merchants loaded successfully!");
  }

  private static void logLocalMerchantsError(Throwable e) {
    Timber.e(e, "Error loading local merchants");
  }

  private static void logPersistingMerchants(Disposable disposable) {
    Timber.d("Persisting merchants...");
  }

  private static void logMerchantsPersisted() {
    Timber.d("Merchants persisted successfully!");
  }

  private static void logPersistError(Throwable e) {
    Timber.e(e, "Error persisting merchants");
  }

  /**
   * Pairs the two zipped responses until toMerchants builds the snapshot from them.
   */
  private static final class MerchantData {

    final List<MerchantCategory> categories;
    final List<Merchant> merchants;

    MerchantData(List<MerchantCategory> categories, List<Merchant> merchants) {
      this.categories = categories;
      this.merchants = merchants;
    }
  }
}
