/*
 * Robolectric tests of the Play purchase path of UnityPlayerActivity, with products taken from the
 * billing.products system property and payment switched by PlayStore.setPaying. launchWithSkus
 * registers one in-app product and one subscription, which leads to setup, price queries and the
 * purchase recheck. The tests then drive GooglePay, QueryOrder and consumeInventory and read back
 * the Unity messages these send. BillingServiceProxy is tested on its own with dynamic proxies.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingTest extends ActivityTestBase {

    @Before
    public void setProducts() {
        // Each entry is written as sku, type, price and currency; the expected price lines show
        // gem_100 at 0.99 USD.
        System.setProperty("billing.products", "gem_100:inapp:0.99:USD,vip_month:subs:4.99:USD");
    }

    @After
    public void unsetProducts() {
        // This reset keeps a paying store from leaking into the next test.
        PlayStore.setPaying(false);
        System.clearProperty("billing.products");
    }

    private UnityPlayerActivity launchWithSkus() {
        UnityPlayerActivity activity = launch();
        activity.InitSku(new String[] {"gem_100", "vip_month"}, new String[] {"inapp", "subs"});
        // idle lets the asynchronous billing callbacks run before the test inspects the output.
        idle();
        return activity;
    }

    @Test
    public void initSkuSendsPricesOfEachTypeAndChecksSubscriptions() {
        launchWithSkus();

        // Each type is queried separately, so each price arrives in its own message; the exact
        // Dreamland debug line checks that the subscription count found none.
        assertTrue(output().contains("GetPriceCurrency 查询商品信息成功:\ngem_100#0.99#USD\n"));
        assertTrue(output().contains("GetPriceCurrency 查询商品信息成功:\nvip_month#4.99#USD\n"));
        assertTrue(ShadowLog.getLogsForTag("Dreamland").stream()
                .anyMatch(log -> log.type == Log.DEBUG && log.msg.equals("有效订阅数:0(无有效订阅)")));
    }

    @Test
    public void paidPurchaseCarriesTheOrderNumberAndIsClosedByConsumeInventory() throws Exception {
        UnityPlayerActivity activity = launchWithSkus();
        // Purchases succeed only after paying is switched on.
        PlayStore.setPaying(true);

        activity.GooglePay("gem_100", "ORD-1");
        idle();

        List<String> results = sent("GooglePayResult");
        assertEquals(1, results.size());
        // Fields are split on _###_: 0 the package name, 1 the purchase JSON, 2 a non-empty value,
        // 3 the order number, 4 the SKU and 5 Normal.
        String[] fields = results.get(0).split("_###_");
        assertEquals(Arrays.asList(activity.getPackageName(), "ORD-1", "gem_100", "Normal"),
                Arrays.asList(fields[0], fields[3], fields[4], fields[5]));
        // The order number given to GooglePay comes back as the purchase's developerPayload.
        assertEquals("ORD-1", new JSONObject(fields[1]).getString("developerPayload"));
        assertTrue(fields[2].length() > 0);
        assertEquals(Collections.emptyList(), sent("UploadOrderNumberError"));

        activity.consumeInventory("ORD-1");
        idle();

        // Consuming by order number sends the close message and drops the stored record for the
        // SKU.
        assertEquals(Collections.singletonList("ORD-1_###_gem_100_###_notClose"), sent("PayCloseOrder"));
        assertNull(activity.getOrderRecord("gem_100"));
    }

    @Test
    public void unpaidOrUnknownPurchaseFails() {
        UnityPlayerActivity activity = launchWithSkus();

        activity.GooglePay("gem_100", "ORD-2");
        idle();
        activity.GooglePay("gem_999", "ORD-3");
        idle();

        // In order, the unpaid purchase sends 1 and gem_999, which has no loaded details, sends 4.
        assertEquals(Arrays.asList("1", "4"), sent("GooglePayFailed"));
        assertEquals(Collections.emptyList(), sent("GooglePayResult"));
    }

    @Test
    public void purchaseLeftOwnedFromAnEarlierStartIsRetriedAndBlocksANewOne() {
        PlayStore.setPaying(true);
        UnityPlayerActivity earlier = launchWithSkus();
        earlier.GooglePay("gem_100", "ORD-4");
        idle();
        // The earlier activity is destroyed without consuming, so ORD-4 stays owned.
        controller.pause().stop().destroy();
        // onDestroy released billing: nothing is connected any more.
        assertEquals(-1, GoogleBillingUtil.getInstance().querySubscriptionCount(earlier));

        UnityPlayerActivity activity = launchWithSkus();
        // The results sent so far are counted first, so only what QueryOrder adds is compared.
        int results = sent("GooglePayResult").size();
        activity.QueryOrder();
        idle();

        List<String> sentResults = sent("GooglePayResult");
        assertEquals(results + 1, sentResults.size());
        // QueryOrder sends the owned purchase again, marked Retry, and reports one unfinished
        // order.
        assertTrue(sentResults.get(results).endsWith("_###_ORD-4_###_gem_100_###_Retry"));
        assertEquals(1, sent("NotifyUnfinishedOrder").size());

        activity.GooglePay("gem_100", "ORD-5");
        idle();

        // While ORD-4 is owned, buying the same in-app SKU gives no new result, only another
        // unfinished-order notice.
        assertEquals(results + 1, sent("GooglePayResult").size());
        assertEquals(2, sent("NotifyUnfinishedOrder").size());
        activity.consumeInventory("ORD-4");
        idle();
    }

    @Test
    public void proxyPutsTheOrderNumberWhereEachBuyCallTakesThePayloadUntilTheOrderIsHandled() {
        List<Object[]> calls = new ArrayList<>();
        IInAppBillingService store = (IInAppBillingService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInAppBillingService.class}, (proxy, method, args) -> calls.add(args) ? null : null);
        IInAppBillingService service = (IInAppBillingService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInAppBillingService.class}, new BillingServiceProxy("ORD-7", store));

        // The payload parameter is at index 4 here and at index 5 in getBuyIntentToReplaceSkus;
        // the proxy fills both with ORD-7.
        service.getBuyIntentExtraParams(9, "pkg", "gem_100", "inapp", null, null);
        service.getBuyIntentToReplaceSkus(9, "pkg", null, "vip_month", "subs", null);
        // Marking ORD-7 as handled in injectedPayloads stops the proxy from filling the payload,
        // so the third call passes null through.
        BillingPayloadInjector.injectedPayloads.put("ORD-7", true);
        service.getBuyIntent(9, "pkg", "gem_100", "inapp", null);

        assertEquals("ORD-7", calls.get(0)[4]);
        assertEquals("ORD-7", calls.get(1)[5]);
        assertNull(calls.get(2)[4]);
    }

    @Test
    public void consumeInventoryOfAnUnknownOrderDoesNothing() {
        UnityPlayerActivity activity = launchWithSkus();
        String before = output();

        activity.consumeInventory("ORD-6");
        idle();

        assertEquals(before, output());
    }
}
