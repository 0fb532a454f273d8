/*
 * Shows ringtone themes in a RecyclerView in one of three modes picked by a single adapter-wide
 * view type. In mode 1 rows can be previewed, downloaded and applied; in mode 2 they can be
 * previewed and applied, and a long press switches every row to mode 3. In mode 3 rows become
 * checkboxes collected in selectedItems. A row click updates the shared selectedPosition and
 * playing fields, and updatePlayState acts on them 400 ms later through playPreview or
 * stopPreview. Previews play from an installed theme, an applied theme, the cache directory, or a
 * preview zip fetched into that cache; full downloads unzip into the theme directory, after which
 * the row offers apply.
 */
package com.evrotia.darlingclock.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.View.CircleProgressView;
import com.evrotia.darlingclock.View.CountTimeTextview;
import com.evrotia.darlingclock.View.RippleImageView;
import com.evrotia.darlingclock.View.RippleRelativeLayout;
import com.evrotia.darlingclock.activity.fragment.ThemeBaseFragment;
import com.evrotia.darlingclock.activity.fragment.ThemeListFragment2;
import com.evrotia.darlingclock.download.DownloadServiceClient;
import com.evrotia.darlingclock.download.IUtilsDownloadCallback;
import com.evrotia.darlingclock.download.UtilsDownloadBean;
import com.evrotia.darlingclock.download.UtilsErrorDispatchResult;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.goclockex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RingtoneAdapter extends ThemeBaseFragment.ThemeBaseAdapter {

    /**
     * Row whose preview was last toggled; -1 until the first row click. updatePlayState sets it
     * after acting, and binds compare it with each row's position to decide which row shows the
     * stop button and the countdown.
     */
    private int selectedPosition = -1;
    /**
     * Wanted preview state of the selected row, flipped by row clicks. It is not cleared when
     * audio ends by itself, so binds also check AlarmPlayer.isPlaying before showing the stop
     * button.
     */
    private boolean playing = false;
    /**
     * Adapter positions with a full download under way. They are added on the download click and
     * removed when that download is stopped.
     */
    private List<Integer> downloadingPositions = new ArrayList<>();
    /**
     * Stored by reference, so getRingtones hands back this same list and changes made to it show
     * after a notify call.
     */
    private List<ThemeInfo2> ringtones;
    private Context context;
    private RingtoneApplyListener applyListener;
    private EditModeListener editModeListener;

    /**
     * Task id of the last preview download started by downloadAndPlay; 0 means none has been
     * started yet. playPreview cancels this task before fetching another preview.
     */
    private long downloadId = 0;

    /**
     * One view type for every row: 1 local, 2 net, 3 select mode, matching the holder classes made
     * in onCreateViewHolder. Changing it and calling notifyDataSetChanged switches the whole list
     * at once.
     */
    private int viewType = 1;
    /**
     * Positions checked in select mode, kept as decimal strings, for example "4" for position 4.
     * Callers read them through getSelectedItems.
     */
    private List<String> selectedItems = new ArrayList<>();

    public RingtoneAdapter(Context context, List<ThemeInfo2> ringtones, int viewType) {
        this.context = context;
        this.ringtones = ringtones;
        this.viewType = viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRingtoneHolder holder = null;

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_net_ringtongs, null);
        switch (viewType) {
            case 1:
                holder = new LocalRingtoneHolder(itemView);
                break;
            case 2:
                holder = new NetRingtoneHolder(itemView);
                break;
            case 3:
                holder = new SelectRingtoneHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                LocalRingtoneHolder localRingtoneHolder = (LocalRingtoneHolder) holder;
                bindLocalHolder(localRingtoneHolder, position);
                break;
            case 2:
                NetRingtoneHolder netRingtoneHolder = (NetRingtoneHolder) holder;
                netRingtoneHolder.bind(position);
                break;
            case 3:
                SelectRingtoneHolder selectRingtoneHolder = (SelectRingtoneHolder) holder;
                selectRingtoneHolder.bind(position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Binds a local row and wires its three click targets: the download area, the row itself as a
     * preview toggle, and the apply button. theme.path holds the length in seconds as text and is
     * shown unchanged unless this row is playing.
     */
    private void bindLocalHolder(final LocalRingtoneHolder holder, final int position) {
        final ThemeInfo2 theme = ringtones.get(position);

        // A path that is not a number is caught here and leaves the length at 0.
        int totalSeconds = 0;
        try {
            totalSeconds = Integer.parseInt(theme.path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final int minutes = totalSeconds / 60;
        final int seconds = totalSeconds % 60;
        holder.nameView.setText(theme.name);
        // A theme position of -1 hides the VIP badge; the same value also lets the download click
        // move a cached preview in without downloading.
        if (theme.position == -1) {
            holder.vipIcon.setVisibility(View.GONE);
        }
        // A row that is selected and playing shows the seconds left instead of the full length.
        // Example: path "30" with 12000 ms played shows 18. The length parsed above is reused, so
        // a path that is not numeric counts as 0.
        if ((selectedPosition == position) && AlarmPlayer.getInstance(DarlingAlarmApp.getInstance()).isPlaying()) {
            int currentSeconds = AlarmPlayer.getInstance(DarlingAlarmApp.getInstance()).getPosition() / 1000;
            int restSeconds = totalSeconds - currentSeconds;
            holder.lengthView.setText(String.valueOf(restSeconds));
            holder.lengthView.start();
        } else {
            holder.lengthView.setText(theme.path);
            holder.lengthView.stop();
        }
        // Cycles through nine background drawables by row position, bg_rington1 to bg_rington9.
        // Position 10 gives 10 % 9 + 1 = 2, so bg_rington2.
        String indexString = String.valueOf(position % 9 + 1);
        int resId = context.getResources().getIdentifier("bg_rington" + indexString, "drawable", context.getPackageName());
        holder.stateIcon.setImageResource(resId);
        holder.playButton.setVisibility(View.VISIBLE);
        holder.stopButton.setVisibility(View.VISIBLE);
        // Only the selected row with playing set shows the stop button; every other row shows
        // play.
        if ((selectedPosition == position) && playing) {
            holder.playButton.setVisibility(View.GONE);
            holder.stopButton.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.stopButton.setVisibility(View.GONE);
        }
        // Holders are recycled, so the progress ring is reset on every bind; the download
        // animations then drive it from 0 to 100.
        holder.downloadProgress.setProgress(0);
        // A row in downloadingPositions offers stop instead of start. The download click reads
        // this visibility to choose between starting and stopping.
        if (downloadingPositions.contains(position)) {
            holder.downloadStartButton.setVisibility(View.GONE);
            holder.downloadStopButton.setVisibility(View.VISIBLE);
        } else {
            holder.downloadStartButton.setVisibility(View.VISIBLE);
            holder.downloadStopButton.setVisibility(View.GONE);
        }
        // selected marks a theme as installed, and such a row shows apply in place of the download
        // controls.
        if (theme.selected) {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.applyButton.setVisibility(View.VISIBLE);
        } else {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.applyButton.setVisibility(View.GONE);
        }
        // This check has the final say on the play and stop buttons. When nothing is playing the
        // row shows play even if playing is still set, which covers audio that ended on its own.
        // onStop in playPreview calls notifyItemChanged, and that rebind comes through here.
        if (!AlarmPlayer.getInstance(context).isPlaying()) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.stopButton.setVisibility(View.GONE);
        }
        holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache directory is scanned on every click. Its keys have the form
                // cache_<versionCode>, the same folder names downloadAndPlay unzips previews into.
                Map<String, ThemeInfo2> stringThemeInfo2Map = ThemeShopManager.getInstance().scanCacheDirectory(new File(FileUtils.cacheDir));
                // A cached preview of a theme whose position is -1 is moved straight into
                // themeDir/<versionCode>, by copying and then deleting the cache folder, with no
                // download. downloadAndPlay keeps previews of such themes instead of deleting
                // them, which is what makes this path reachable. The progress ring is animated
                // over 300 ms while the move runs.
                if (stringThemeInfo2Map.containsKey("cache_" + String.valueOf(theme.versionCode)) && theme.position == -1) {
                    LogUtils2.debug("ckh", "不下载，直接剪切");
                    StatisticsReporter.getInstance(context).uploadEventWithExtra("c000_ring_dow", "", "", "", theme.name);
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100);
                    valueAnimator.setDuration(300);
                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //添加tag
                            ThemeInfo2 themeInfo2 = ThemeShopManager.getInstance().findTheme(theme);
                            // The row is marked installed only if ThemeShopManager finds the
                            // theme. In that case the theme takes that entry's tags and the whole
                            // list is rebound, so the row shows apply.
                            if (themeInfo2 != null) {
                                theme.selected = true;
                                theme.tags = themeInfo2.tags;
                                notifyDataSetChanged();
                            }
                        }
                    });
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // getAnimatedFraction runs from 0 to 1 and is scaled to a percentage.
                            // A fraction of 0.456 gives 45.6, and the int cast drops the rest,
                            // leaving 45.
                            float value = animation.getAnimatedFraction() * 100;
                            int progress = (int) value;
                            holder.downloadProgress.setProgress(progress);
                        }
                    });
                    valueAnimator.start();
                    // The source is the cache folder and the target is themeDir/<versionCode>, the
                    // same folder a full download unzips into.
                    String outZipDir = FileUtils.cacheDir + File.separator + "cache_" + String.valueOf(theme.versionCode);
                    String inZipFile = FileUtils.themeDir + File.separator + String.valueOf(theme.versionCode);
                    FileUtils.copyDirectory(outZipDir, inZipFile);
                    FileUtils.deleteDirectory(outZipDir);

                } else if (holder.downloadStartButton.getVisibility() == View.VISIBLE) {
                    LogUtils2.debug("ckh", "下载铃声");
                    //启动下载
                    startDownload(holder, theme, position);
                    // The buttons and downloadingPositions change at once, before any download
                    // callback arrives. Because of the list entry, a later rebind keeps showing
                    // the stop button.
                    holder.downloadStartButton.setVisibility(View.GONE);
                    holder.downloadStopButton.setVisibility(View.VISIBLE);
                    downloadingPositions.add(position);
                    StatisticsReporter.getInstance(context).uploadEventWithExtra("c000_ring_dow", "", "", "", theme.name);
                } else {
                    // 停止下载
                    DownloadServiceClient.deleteTask(theme.author.hashCode());
                    // The preview task of the same theme, author hash plus 1000, is dropped along
                    // with the full download.
                    DownloadServiceClient.deleteTask(theme.author.hashCode() + 1000L);
                    // Integer.valueOf makes this remove the entry equal to position; List.remove
                    // with a plain int would remove by index instead.
                    downloadingPositions.remove(Integer.valueOf(position));
                    // The rebind brings back the start button, since the position has left
                    // downloadingPositions.
                    notifyDataSetChanged();
                    StatisticsReporter.getInstance(context).uploadEventWithExtra("c000_ring_pau", "", "", "", theme.name);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Traced toggles: the first click ever (selectedPosition -1) on row 3 flips
                // playing, then sets it true because 3 differs from -1. A second click on row 3
                // flips it to false, and a click on another row sets it true.
                if (selectedPosition == -1) {
                    playing = !playing;
                }
                if (selectedPosition == position) {
                    playing = !playing;
                } else {
                    playing = true;
                }

                // Records whether a cached preview folder for this theme is present.
                boolean exist = false;
                // 判断当前位置的是否在缓存中
                Map<String, ThemeInfo2> stringThemeInfo2Map = ThemeShopManager.getInstance().scanCacheDirectory(new File(FileUtils.cacheDir));
                if (stringThemeInfo2Map.containsKey("cache_" + String.valueOf(theme.versionCode))) {
                    exist = true;
                }
                // 判断当前位置是否已经应用
                if (ringtones.get(position).selected && !AlarmPlayer.getInstance(context).isPlaying()) {
                    // An installed theme, or a cached one in the next check, sets playing to true
                    // when the player is idle, overriding a toggle to false. For example, a second
                    // click on the selected row after its preview has ended flips playing to
                    // false, and these checks set it back to true.
                    playing = true;
                }
                //如果铃声已缓存，且音乐没有在播放，播放状态打开
                if (exist && !AlarmPlayer.getInstance(context).isPlaying()) {
                    playing = true;
                }
                // The change takes effect in updatePlayState after its 400 ms delay, so each quick
                // click schedules its own run.
                updatePlayState(holder, position);
            }
        });
        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the adapter position. Without a listener nothing happens and
                // no statistics event is sent.
                if (applyListener != null) {
                    applyListener.onApply(position);
                    //用户选择铃声
                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).uploadEventWithExtra("c000_ring_apply", "", "31", "", "");
                }
            }
        });
    }

    /**
     * Starts the full download of a theme into downloadDir/<versionCode>.zip. A task already known
     * to DownloadServiceClient is not started again, yet the caller still switches the row to its
     * downloading state. Most callbacks only log; completion unzips the package, and an error
     * resets the buttons.
     */
    private void startDownload(final LocalRingtoneHolder holder, final ThemeInfo2 theme, final int position) {
        // Alias of theme used by the unzip step below; inside onAnimationEnd, a local of the same
        // name holds the findTheme result instead.
        final ThemeInfo2 themeInfo2 = theme;
        // The callback is built as a plain object: getSessionId returns 0 and asBinder returns
        // null.
        IUtilsDownloadCallback callback = new IUtilsDownloadCallback() {
            @Override
            public void onDownloadStart(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载开始");
                DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onStateChanged(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载等待");

            }

            @Override
            public void onProgress(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载更新=" + bean.getProgress());
            }

            @Override
            public void onDownloadComplete(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载完成 === " + bean.path);
                // Views may only be touched on the main thread, so the animation, the button
                // changes and the unzip run in a posted Runnable.
                DarlingAlarmApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The ring is animated to full over 500 ms after the file has already
                        // arrived. Real progress is only logged in onProgress.
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100);
                        valueAnimator.setDuration(500);
                        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                //添加tag
                                ThemeInfo2 themeInfo2 = ThemeShopManager.getInstance().findTheme(theme);
                                // The row changes to apply only when findTheme finds the theme.
                                // The holder is updated directly, not through a notify call, and
                                // only while the position is still marked as downloading; a
                                // stopped download has removed it.
                                if (themeInfo2 != null) {
                                    theme.selected = true;
                                    theme.tags = themeInfo2.tags;

                                    if (downloadingPositions.contains(position)) {
                                        holder.downloadLayout.setVisibility(View.GONE);
                                        holder.applyButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = animation.getAnimatedFraction() * 100;
                                int progress = (int) value;
                                holder.downloadProgress.setProgress(progress);
                            }
                        });
                        valueAnimator.start();
                        // If unzip throws an IOException, selected is set back to false on the
                        // theme itself, because themeInfo2 here is the alias of theme.
                        if (themeInfo2 != null) {
                            String outZipDir = FileUtils.downloadDir + File.separator + themeInfo2.versionCode + ".zip";
                            String inZipFile = FileUtils.themeDir + File.separator + String.valueOf(themeInfo2.versionCode);
                            try {
                                FileUtils.unzip(outZipDir, inZipFile);
                            } catch (IOException e) {
                                themeInfo2.selected = false;
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载失败");
            }

            @Override
            public void onDeleted(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载重置");
            }

            @Override
            public void onDownloadPaused(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载停止");
            }

            @Override
            public void onDownloadCanceled(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载取消");
            }

            @Override
            public void onRemoved(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载销毁");
            }

            @Override
            public void onInstalled(UtilsDownloadBean bean) throws RemoteException {

            }

            @Override
            public void onError(UtilsDownloadBean bean, final int errorCode, UtilsErrorDispatchResult result) throws RemoteException {
                DarlingAlarmApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error code 8 is the case reported as lack of space, shown as a short
                        // toast. Every error puts the start button back in place of the stop
                        // button.
                        if (errorCode == 8) {
                            Toast.makeText(context, R.string.theme_shop_no_enough_space, Toast.LENGTH_SHORT).show();
                        }
                        holder.downloadStartButton.setVisibility(View.VISIBLE);
                        holder.downloadStopButton.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public long getSessionId() throws RemoteException {
                return 0;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        };
        // The full download saves to downloadDir/<versionCode>.zip. onDownloadComplete unzips from that
        // same path into themeDir/<versionCode>, so the two paths must stay in step.
        UtilsDownloadBean downloadBean = new UtilsDownloadBean(theme.author, FileUtils.downloadDir + File.separator + theme.versionCode + ".zip", callback);
        // A full download uses the author's hashCode as its task id, and a preview download uses
        // the same hash plus 1000. An author with hash 42 has tasks 42 and 1042; stopPreview and
        // the stop click rely on this pairing.
        downloadBean.taskId = theme.author.hashCode();
        // A task that already exists with the same id is left running rather than restarted.
        if (!DownloadServiceClient.isTaskExist(downloadBean.taskId)) {
            DownloadServiceClient.download(downloadBean, DarlingAlarmApp.getInstance().getApplicationContext());
        }
    }

    /**
     * update preview icon when user clicked preview button
     */
    private void updatePlayState(final BaseRingtoneHolder holder, final int position) {
        //add delay
        DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 400 ms after the click and reads playing and selectedPosition as they are
                // then, not as they were at click time. Audio already playing is stopped first,
                // whichever row started it, so a new preview does not overlap the old one.
                if (AlarmPlayer.getInstance(context).isPlaying()) {
                    AlarmPlayer.getInstance(context).stop();
                }
                if (playing) {
                    holder.playButton.setVisibility(View.GONE);
                    holder.stopButton.setVisibility(View.VISIBLE);
                    playPreview(holder, position);
                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.stopButton.setVisibility(View.GONE);
                    stopPreview(position);
                }
                // If another row was selected before, that row is rebound so its button and
                // countdown reset. selectedPosition is updated only after this, so the old value
                // is the one refreshed.
                if (position != selectedPosition) {
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = position;
            }
        }, 400);
    }

    /**
     * 停止播放铃声，取消下载铃声
     */
    private void stopPreview(int position) {
        LogUtils2.debug("ckh", "播放停止");
        // Stopping a preview also cancels the preview download for that ringtone's author, and the
        // full download too unless the row is marked as downloading. A null author skips the cancel.
        AlarmPlayer.getInstance(context).stop();
        // 取消下载铃声
        if (ringtones.get(position).author != null) {
            if (!downloadingPositions.contains(position)) {
                DownloadServiceClient.deleteTask(ringtones.get(position).author.hashCode());
            }
            DownloadServiceClient.deleteTask(ringtones.get(position).author.hashCode() + 1000L);
        }
    }

    /**
     * Picks a preview source in this order: the installed theme found by findTheme (local rows
     * only), the theme's own iconPath for an applied net row, a cached preview folder, and last a
     * fresh preview download. In each case the player's onStart sends a statistics event and
     * starts the countdown, and onStop rebinds the row and stops the countdown.
     */
    private void playPreview(final BaseRingtoneHolder holder, final int position) {
        final ThemeInfo2 theme = ringtones.get(position);

        int viewType = getItemViewType(position);

        ThemeInfo2 themeInfo2 = ThemeShopManager.getInstance().findTheme(theme);
        if (themeInfo2 != null && viewType == 1) {
            LogUtils2.debug("ckh", "本地铃声已经存在");
            // A found theme with a null iconPath starts no playback.
            if (themeInfo2.iconPath != null) {
                AlarmPlayer.getInstance(context).play(Uri.parse(themeInfo2.iconPath), 0, false, false, new AlarmPlayer.KlaxonListener() {
                    @Override
                    public void onStart() {
                        StatisticsReporter.getInstance(context).uploadEventWithExtra("c000_music_play", "", "", "", theme.name);
                        holder.lengthView.start();

                    }

                    @Override
                    public void onStop() {
                        LogUtils2.debug("ckh", "onAlarmKlaxonStop");
                        notifyItemChanged(position);
                        holder.lengthView.stop();
                    }
                });
            }
        } else if (viewType == 2 && theme.selected) {
            AlarmPlayer.getInstance(context).play(Uri.parse(theme.iconPath), 0, false, false, new AlarmPlayer.KlaxonListener() {
                @Override
                public void onStart() {
                    StatisticsReporter.getInstance(context).uploadEventWithExtra("c000_pr_ring_pl", "", "", "", theme.name);
                    holder.lengthView.start();
                }

                @Override
                public void onStop() {
                    notifyItemChanged(position);
                    holder.lengthView.stop();
                }
            });
        } else {
            //判断缓存是否存在
            Map<String, ThemeInfo2> stringThemeInfo2Map = ThemeShopManager.getInstance().scanCacheDirectory(new File(FileUtils.cacheDir));
            if (stringThemeInfo2Map.containsKey("cache_" + String.valueOf(theme.versionCode))) {
                LogUtils2.debug("ckh", "本地铃声不存在，缓存存在，试听");
                // Plays the iconPath of the cache entry that scanCacheDirectory built for
                // cache_<versionCode>.
                AlarmPlayer.getInstance(context).play(Uri.parse(stringThemeInfo2Map.get("cache_" + String.valueOf(theme.versionCode)).iconPath),
                        0, false, false, new AlarmPlayer.KlaxonListener() {
                            @Override
                            public void onStart() {
                                StatisticsReporter.getInstance(context).uploadEventWithExtra("c000_music_play", "", "", "", theme.name);
                                holder.lengthView.start();
                            }

                            @Override
                            public void onStop() {
                                LogUtils2.debug("ckh", "onAlarmKlaxonStop");
                                notifyItemChanged(position);
                                holder.lengthView.stop();
                            }
                        });
            } else {
                LogUtils2.debug("ckh", "本地铃声,缓存不存在，下载试听");
                // Only the last preview download is tracked, and it is cancelled before a new one
                // starts, so downloads from earlier rows do not keep running.
                if (downloadId != 0) {
                    DownloadServiceClient.deleteTask(downloadId);
                }
                downloadAndPlay(holder, position, theme);
            }
        }

    }

    /**
     * Downloads a preview package to downloadDir/cache_<versionCode>.zip, unzips it into
     * cacheDir/cache_<versionCode> (the folder name scanCacheDirectory keys on), and plays the
     * audio file that findAudioFile reports there.
     */
    private void downloadAndPlay(final BaseRingtoneHolder holder, final int position, final ThemeInfo2 theme) {
        IUtilsDownloadCallback iUtilsDownloadCallback = new IUtilsDownloadCallback() {
            @Override
            public void onDownloadStart(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载开始");
                DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onStateChanged(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载等待");
            }

            @Override
            public void onProgress(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载更新=" + bean.getProgress());
            }

            @Override
            public void onDownloadComplete(UtilsDownloadBean bean) throws RemoteException {
                // The completion work runs on the main thread, in order: unzip, find the audio
                // file, play it.
                DarlingAlarmApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (theme != null) {
                            final String outZipDir = FileUtils.downloadDir + File.separator + "cache_" + theme.versionCode + ".zip";
                            final String inZipFile = FileUtils.cacheDir + File.separator + "cache_" + String.valueOf(theme.versionCode);
                            try {
                                LogUtils2.debug("ckh", "解压文件：" + inZipFile);
                                FileUtils.unzip(outZipDir, inZipFile);
                                // 尝试播放预览铃声
                                String filePath = ThemeShopManager.findAudioFile(inZipFile);
                                // findAudioFile returns a name relative to the unzipped folder,
                                // which is joined to that folder here. An empty result means no
                                // preview is played.
                                if (!TextUtils.isEmpty(filePath)) {

                                    AlarmPlayer.getInstance(context).play(Uri.parse(inZipFile + File.separator + filePath), 0, false, false, new AlarmPlayer.KlaxonListener() {
                                        @Override
                                        public void onStart() {
                                            StatisticsReporter.getInstance(context).uploadEventWithExtra("c000_music_play", "", "", "", theme.name);
                                            holder.lengthView.start();
                                        }

                                        @Override
                                        public void onStop() {
                                            // When the preview ends, themes whose position is not
                                            // -1 lose both the zip and the unzipped folder. Only
                                            // position -1 themes keep a cache entry for later
                                            // plays and for the move-in path of the download
                                            // click.
                                            LogUtils2.debug("ckh", "onAlarmKlaxonStop");
                                            // 删除下载的预览铃声
                                            if (theme.position != -1) {
                                                LogUtils2.debug("ckh", "收费铃声，删除缓存");
                                                FileUtils.deleteFile(outZipDir);
                                                FileUtils.deleteDirectory(inZipFile);
                                            }
                                            notifyItemChanged(position);
                                            holder.lengthView.stop();
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                // An unzip failure is only printed, and no preview is played.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载失败");
            }

            @Override
            public void onDeleted(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载重置");
            }

            @Override
            public void onDownloadPaused(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载停止");
            }

            @Override
            public void onDownloadCanceled(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载取消");
            }

            @Override
            public void onRemoved(UtilsDownloadBean bean) throws RemoteException {
                LogUtils2.info("UtilsDownloadService", "下载销毁");
            }

            @Override
            public void onInstalled(UtilsDownloadBean bean) throws RemoteException {

            }

            @Override
            public void onError(UtilsDownloadBean bean, int errorCode, UtilsErrorDispatchResult result) throws RemoteException {

            }

            @Override
            public long getSessionId() throws RemoteException {
                return 0;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        };
        // The cache_ prefix keeps the preview zip apart from the full download's <versionCode>.zip
        // in the same directory.
        UtilsDownloadBean downloadBean = new UtilsDownloadBean(theme.author, FileUtils.downloadDir + File.separator + "cache_" + theme.versionCode + ".zip", iUtilsDownloadCallback);
        // The preview id is the author hash plus 1000L, which makes it a long. An older task with
        // this id is deleted first, so each preview request restarts the download, and downloadId
        // records the id for playPreview to cancel later.
        downloadBean.taskId = theme.author.hashCode() + 1000L;
        if (DownloadServiceClient.isTaskExist(downloadBean.taskId)) {
            DownloadServiceClient.deleteTask(downloadBean.taskId);
        }
        downloadId = downloadBean.taskId;
        DownloadServiceClient.download(downloadBean, DarlingAlarmApp.getInstance().getApplicationContext());
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Height is set on every attach because holders are recycled. The last row gets 72 + 56 =
        // 128 dp and every other row 72 dp, so a view that was once last goes back to 72 dp when
        // reused. dip2px turns these dp values into pixels for the screen's density.
        if (holder.getAdapterPosition() == ringtones.size() - 1) {
            holder.itemView.getLayoutParams().height = DrawUtils.dip2px(72) + DrawUtils.dip2px(56);
        } else {
            holder.itemView.getLayoutParams().height = DrawUtils.dip2px(72);
        }
    }


    /**
     * Holds the row's views for all three holder kinds; each subclass constructor looks them up in
     * the shared item layout. deleteButton is assigned only by SelectRingtoneHolder and stays null
     * in the others, and applyLayout does nothing here.
     */
    public class BaseRingtoneHolder extends ThemeListFragment2.BaseThemeHolder {

        RippleRelativeLayout contentLayout;
        TextView nameView;
        ImageView vipIcon;
        CountTimeTextview lengthView;
        ImageView stateIcon;
        ImageView playButton;
        ImageView stopButton;
        CircleProgressView downloadProgress;
        RippleImageView downloadStartButton;
        RippleImageView downloadStopButton;
        TextView applyButton;
        RelativeLayout downloadLayout;
        RippleImageView deleteButton;


        public BaseRingtoneHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void applyLayout() {
        }
    }

    /**
     * Looks up every control except the delete checkbox and keeps the layout's default
     * visibilities; bindLocalHolder decides per row which controls show. The content area's ripple
     * is set to gray.
     */
    public class LocalRingtoneHolder extends BaseRingtoneHolder {

        public LocalRingtoneHolder(View itemView) {
            super(itemView);
            setContentView(itemView);

            View contentView = getContentView();
            nameView = (TextView) contentView.findViewById(R.id.tv_ring_name);
            vipIcon = (ImageView) contentView.findViewById(R.id.tv_ring_vip);
            lengthView = (CountTimeTextview) contentView.findViewById(R.id.tv_ring_length);
            contentLayout = (RippleRelativeLayout) contentView.findViewById(R.id.rl_ringtong_content);
            stateIcon = (ImageView) contentView.findViewById(R.id.rl_ringtong_state);
            playButton = (ImageView) contentView.findViewById(R.id.iv_ringtong_play);
            stopButton = (ImageView) contentView.findViewById(R.id.iv_ringtong_stop);
            downloadProgress = (CircleProgressView) contentView.findViewById(R.id.ringtone_download_progress);
            downloadStartButton = (RippleImageView) contentView.findViewById(R.id.ringtone_download_start);
            downloadStopButton = (RippleImageView) contentView.findViewById(R.id.ringtone_download_stop);
            applyButton = (TextView) contentView.findViewById(R.id.rl_ringtong_apply);
            downloadLayout = (RelativeLayout) contentView.findViewById(R.id.rl_ringtong_download);
            contentLayout.getmEffect().setColor(Color.GRAY);
        }

    }

    /**
     * Hides the whole download area, including the progress ring and the start and stop buttons,
     * once at creation and shows apply; bind repeats the download-area and apply visibility on
     * every bind.
     */
    public class NetRingtoneHolder extends BaseRingtoneHolder {

        public NetRingtoneHolder(View itemView) {
            super(itemView);
            setContentView(itemView);

            View contentView = getContentView();
            nameView = (TextView) contentView.findViewById(R.id.tv_ring_name);
            vipIcon = (ImageView) contentView.findViewById(R.id.tv_ring_vip);
            lengthView = (CountTimeTextview) contentView.findViewById(R.id.tv_ring_length);
            contentLayout = (RippleRelativeLayout) contentView.findViewById(R.id.rl_ringtong_content);
            stateIcon = (ImageView) contentView.findViewById(R.id.rl_ringtong_state);
            playButton = (ImageView) contentView.findViewById(R.id.iv_ringtong_play);
            stopButton = (ImageView) contentView.findViewById(R.id.iv_ringtong_stop);
            downloadProgress = (CircleProgressView) contentView.findViewById(R.id.ringtone_download_progress);
            downloadStartButton = (RippleImageView) contentView.findViewById(R.id.ringtone_download_start);
            downloadStopButton = (RippleImageView) contentView.findViewById(R.id.ringtone_download_stop);
            downloadLayout = (RelativeLayout) contentView.findViewById(R.id.rl_ringtong_download);
            downloadProgress.setVisibility(View.GONE);
            downloadStartButton.setVisibility(View.GONE);
            downloadStopButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            applyButton = (TextView) contentView.findViewById(R.id.rl_ringtong_apply);
            applyButton.setVisibility(View.VISIBLE);
            contentLayout.getmEffect().setColor(Color.GRAY);


        }

        @Override
        public void applyLayout() {
        }

        /**
         * Shows the name and the raw length text and wires preview, edit mode and apply. Unlike
         * the local row, a click here makes no cache or install check.
         */
        public void bind(final int position) {
            final ThemeInfo2 theme = ringtones.get(position);

            int totalSeconds = 0;
            try {
                totalSeconds = Integer.parseInt(theme.path);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            final int minutes = totalSeconds / 60;
            final int seconds = totalSeconds % 60;
            this.nameView.setText(theme.name);
            lengthView.setText(theme.path);
            String indexString = String.valueOf(position % 9 + 1);
            int resId = context.getResources().getIdentifier("bg_rington" + indexString, "drawable", context.getPackageName());
            stateIcon.setImageResource(resId);
            playButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            if ((selectedPosition == position) && playing) {
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
            downloadLayout.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);

            if (!AlarmPlayer.getInstance(context).isPlaying()) {
                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition == -1) {
                        playing = !playing;
                    }
                    if (selectedPosition == position) {
                        playing = !playing;
                    } else {
                        playing = true;
                    }
                    // When nothing is playing, a click forces playing to true whatever the toggle
                    // produced. With audio playing, a click on the selected row turns it off, and
                    // a click on any other row switches the preview to that row.
                    if (!AlarmPlayer.getInstance(context).isPlaying()) {
                        playing = true;
                    }
                    updatePlayState(NetRingtoneHolder.this, position);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press switches the whole adapter to select mode (3), tells the
                    // listener, stops any preview and rebinds every row as a SelectRingtoneHolder.
                    // Returning true consumes the press, so no click follows it.
                    viewType = 3;
                    if (editModeListener != null) {
                        editModeListener.onEditModeRequested();
                    }
                    AlarmPlayer.getInstance(DarlingAlarmApp.getInstance()).stop();
                    notifyDataSetChanged();
                    return true;
                }
            });
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Net rows report apply without a statistics event, unlike local rows.
                    if (applyListener != null) {
                        applyListener.onApply(position);
                    }
                }
            });
        }

    }

    /**
     * Edit-mode row that also looks up the delete checkbox. Its constructor hides the download
     * controls and shows apply; bind then shows the download area again and hides apply on every
     * row.
     */
    public class SelectRingtoneHolder extends BaseRingtoneHolder {

        public SelectRingtoneHolder(View itemView) {
            super(itemView);
            setContentView(itemView);

            View contentView = getContentView();
            nameView = (TextView) contentView.findViewById(R.id.tv_ring_name);
            vipIcon = (ImageView) contentView.findViewById(R.id.tv_ring_vip);
            lengthView = (CountTimeTextview) contentView.findViewById(R.id.tv_ring_length);
            contentLayout = (RippleRelativeLayout) contentView.findViewById(R.id.rl_ringtong_content);
            stateIcon = (ImageView) contentView.findViewById(R.id.rl_ringtong_state);
            playButton = (ImageView) contentView.findViewById(R.id.iv_ringtong_play);
            stopButton = (ImageView) contentView.findViewById(R.id.iv_ringtong_stop);
            downloadProgress = (CircleProgressView) contentView.findViewById(R.id.ringtone_download_progress);
            downloadStartButton = (RippleImageView) contentView.findViewById(R.id.ringtone_download_start);
            downloadStopButton = (RippleImageView) contentView.findViewById(R.id.ringtone_download_stop);
            downloadLayout = (RelativeLayout) contentView.findViewById(R.id.rl_ringtong_download);
            deleteButton = (RippleImageView) contentView.findViewById(R.id.ringtone_delete);

            downloadProgress.setVisibility(View.GONE);
            downloadStartButton.setVisibility(View.GONE);
            downloadStopButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            applyButton = (TextView) contentView.findViewById(R.id.rl_ringtong_apply);
            applyButton.setVisibility(View.VISIBLE);
            contentLayout.getmEffect().setColor(Color.GRAY);
        }

        @Override
        public void applyLayout() {
        }

        public void bind(final int position) {
            final ThemeInfo2 theme = ringtones.get(position);

            int totalSeconds = 0;
            try {
                totalSeconds = Integer.parseInt(theme.path);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            final int minutes = totalSeconds / 60;
            final int seconds = totalSeconds % 60;
            this.nameView.setText(theme.name);
            lengthView.setText(theme.path);
            String indexString = String.valueOf(position % 9 + 1);
            int resId = context.getResources().getIdentifier("bg_rington" + indexString, "drawable", context.getPackageName());
            stateIcon.setImageResource(resId);
            playButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.GONE);

            // versionCode -1 marks rows that cannot be checked: they show no checkbox, and the
            // click below returns at once.
            if (theme.versionCode == -1) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
            // The checkbox icon follows selectedItems on every bind, so a recycled view shows the
            // state of the position it now holds. Both states are tinted with the accent color.
            if (selectedItems.contains("" + position)) {
                Drawable tintedDrawable = AlarmUtils.tintDrawable(getContentView().getResources().getDrawable(R.drawable.preset_checkbox_active),
                        ColorStateList.valueOf(getContentView().getResources().getColor(R.color.colorAccent)));
                deleteButton.setImageDrawable(tintedDrawable);
            } else {
                Drawable tintedDrawable = AlarmUtils.tintDrawable(getContentView().getResources().getDrawable(R.drawable.preset_checkbox_inactive),
                        ColorStateList.valueOf(getContentView().getResources().getColor(R.color.colorAccent)));
                deleteButton.setImageDrawable(tintedDrawable);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (theme.versionCode == -1) {
                        return;
                    }
                    // Each click toggles the position's string in selectedItems and swaps the icon
                    // in place without a notify call. Passing a String makes remove delete the
                    // matching entry rather than read an index.
                    if (selectedItems.contains("" + position)) {
                        selectedItems.remove("" + position);
                        Drawable tintedDrawable = AlarmUtils.tintDrawable(getContentView().getResources().getDrawable(R.drawable.preset_checkbox_inactive),
                                ColorStateList.valueOf(getContentView().getResources().getColor(R.color.colorAccent)));
                        deleteButton.setImageDrawable(tintedDrawable);
                    } else {
                        selectedItems.add("" + position);
                        Drawable tintedDrawable = AlarmUtils.tintDrawable(getContentView().getResources().getDrawable(R.drawable.preset_checkbox_active),
                                ColorStateList.valueOf(getContentView().getResources().getColor(R.color.colorAccent)));
                        deleteButton.setImageDrawable(tintedDrawable);
                    }
                }
            });

        }

    }

    /**
     * The listener receives the adapter position of the row whose apply button was clicked; while
     * it is null, apply clicks do nothing.
     */
    public void setRingtoneApplyListener(RingtoneApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    /**
     * The listener is called after a long press has already switched the adapter to select mode.
     */
    public void setEditModeListener(EditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    public interface RingtoneApplyListener {
        void onApply(int position);
    }

    public interface EditModeListener {
        void onEditModeRequested();
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<ThemeInfo2> getRingtones() {
        return ringtones;
    }

    /**
     * Replaces the backing list without notifying, so rows change only after a notify call.
     */
    public void setRingtones(List<ThemeInfo2> ringtones) {
        this.ringtones = ringtones;
    }

    /**
     * Returns the live list, so entries added or removed later, including by clearSelection, show
     * through it.
     */
    public List<String> getSelectedItems() {
        return selectedItems;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Does not rebind the rows; a notify call is needed before they change type.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Empties the checks; checkbox icons already on screen keep their look until their rows are
     * rebound.
     */
    public void clearSelection() {
        selectedItems.clear();
    }
}
