/*
 * Sets up the buy-channel SDK and passes its channel data on to ad, statistics and settings code.
 * preInitBuySdk turns on debug mode for channel "999" before the pre-init call. initBuySdk builds
 * the init parameters, starts the SDK and then registers a listener. Each call of that listener
 * reads the channel bean again and passes its values to DyManager, the ad SDK, the AB-test config
 * and the calendar reminder setting.
 */
package com.evrotia.darlingclock.Manager;

import android.app.Application;

import com.cs.bd.gdpr.a.a;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.params.ClientParams;
import com.evrotia.commerce.buychannel.BuyChannelApi;
import com.evrotia.commerce.buychannel.BuySdkInitParams;
import com.evrotia.commerce.buychannel.d;
import com.evrotia.commerce.dyload.manager.DyManager;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.ChannelUtils;
import com.evrotia.darlingclock.Utils.DebugConfig;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.module.channel.ChannelKeys;
import com.evrotia.darlingclock.module.statistics.InstallTimeUtils;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.List;

public class BuySdkInitializer {

    private final static String TAG = BuySdkInitializer.class.getName();

    public static void preInitBuySdk(Application application) {
        if ("999".equals(ChannelUtils.getChannel())) {
            BuyChannelApi.setDebugMode();
        }
        BuyChannelApi.preInit(a.a().g() == 0, application);


    }

    public static void initBuySdk(final Application application) {
        LogUtils2.logInfo(TAG, "initBuySDK");

        String encryptionKey = "YOUR_BUY_SDK_KEY";
        String encryptionIv = "YOUR_BUY_SDK_IV";

        // Each id in the gdnList array resource is copied into a list and handed to the builder
        // through adwordsGdnCampaignids.
        String[] gdnList = application.getResources().getStringArray(R.array.gdnList);
        List<String> gdnIdList = new ArrayList<String>();
        if (gdnList != null) {
            for (String id : gdnList) {
                gdnIdList.add(id);
            }
        }
        BuySdkInitParams.Builder builder = new BuySdkInitParams.Builder(ChannelKeys.ChannelConfig.CHANNEL, 786,
                "92",
                new BuySdkInitParams.IProtocal19Handler() {
                    @Override
                    public void uploadProtocal19() {
                        StatisticsReporter.getInstance(application).uploadBasicInfo();
                    }
                },
                false, encryptionIv, encryptionKey);
        builder.adwordsGdnCampaignids(gdnIdList);
        // Debug mode is also set here when DebugConfig.isDebug is true, on top of the channel
        // check in preInitBuySdk.
        if (DebugConfig.isDebug) {
            BuyChannelApi.setDebugMode();
        }
        BuyChannelApi.init(application, builder.build());


        // The listener is registered only after init has run. Every call of it reads a fresh bean
        // from BuyChannelApi, not the value passed in.
        BuyChannelApi.registerBuyChannelListener(application, new d() {
            @Override
            public void a(String buyChannel) {
                LogUtils2.logInfo(TAG, "[DemoApplication::onBuyChannelUpdate] buyChannel:" + buyChannel);

                com.evrotia.commerce.buychannel.buyChannel.bean.a buyChannelBean = BuyChannelApi.getBuyChannelBean(DarlingAlarmApp.getInstance());

                DyManager.getInstance(application.getApplicationContext()).getClientParams().setUserFrom(buyChannelBean.f(), "" + buyChannelBean.c());
                com.jb.commerce.fwad.api.a.b(application.getApplicationContext(), buyChannelBean.f(), buyChannelBean.c(), ChannelUtils.getChannel());

                {
                    String channel = buyChannelBean.f();
                    int subChannel = buyChannelBean.c();
                    ABTestManager.getInstance().refreshConfig();
                    // The boolean read from the bean is stored as the calendar reminder setting
                    // each time the listener fires.
                    boolean isEnableCalendar = buyChannelBean.b();
                    AppSettings.getInstance(DarlingAlarmApp.getInstance()).setCalendarReminder(isEnableCalendar);

                    // The client params are rebuilt on every call from the install time and
                    // upgrade flag. The bean's c() value is set as use-from before they are passed
                    // to AdSdkApi.
                    ClientParams clientParams = new ClientParams(null, InstallTimeUtils.getInstallTime(application),
                            InstallTimeUtils.isUpgrade(application));
                    clientParams.setUseFrom(String.valueOf(subChannel));
                    AdSdkApi.setClientParams(application, clientParams);
                }


            }
        });
    }


}
