package app.billing.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.biometric.LoggingEvents;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.galsatro.applock.R;
import com.google.android.gms.internal.play_billing.BillingLogger;
import com.google.android.gms.internal.play_billing.FrozenList;
import com.google.android.gms.internal.play_billing.FrozenListIterator;
import com.google.android.gms.internal.play_billing.RegularFrozenList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import billingcore.BuyIntentCallable;
import billingcore.SubscriptionIntentCallable;

/**
 * Runs on the UI thread with the result of a one-SKU details query and, if that succeeded, starts
 * the purchase flow for the first SKU returned. Each failure ends in completePurchase with a
 * message. Transient errors are retried instead.
 */
public final class PurchaseLauncher implements Runnable
{
    public final DetailsResponseListener listener;
    public final BillingResult result;
    public final List<SkuDetails> details;

    public PurchaseLauncher(DetailsResponseListener listener, BillingResult result, ArrayList details)
    {
        this.listener = listener;
        this.result = result;
        this.details = details;
    }

    @Override
    public void run()
    {
        final SubscriptionQuery holder = this.listener.parent;
        // A transient error re-runs the same pending task after one second, so the details query
        // is repeated. The retry is only scheduled when the content view exists. Otherwise the
        // result falls through to the checks below.
        if (BillingManager.isTransientError(holder.billingHelper, result))
        {
            final View contentView = holder.activity.findViewById(android.R.id.content);
            if (contentView != null)
            {
                contentView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.parent.billingHelper.runWhenConnected(listener.listener);
                    }
                }, 1000);
                return;
            }
        }

        // Any non-zero response code is a failure, and the library's debug message becomes the
        // error text.
        if (result.responseCode != 0)
        {
            holder.billingHelper.completePurchase(null, result.debugMessage);
            return;
        }

        // A null or empty list means the SKU was not found. This is reported with a localized
        // message, not thrown.
        if (details == null || details.isEmpty())
        {
            holder.billingHelper.completePurchase(null, holder.activity.getString(R.string.error_iap_cant_find_product));
            return;
        }

        // Only the first entry is used, since the query asked for one SKU. It is recorded on the
        // manager before the flow starts.
        final SkuDetails selected = details.get(0);
        holder.billingHelper.skuDetails = selected;

        // Builds the purchase flow parameters for the selected SKU
        final ArrayList<SkuDetails> skuList = new ArrayList<>();
        skuList.add(selected);
        // These checks keep the flow-params rules: the list is non-empty, holds no null entry, and
        // uses one SKU type and one package name. With a single element, only the null check can
        // fail here.
        final boolean hasSkus = !skuList.isEmpty();
        if (!hasSkus)
        {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        if (!hasSkus)
        {
            throw null;
        }
        if (skuList.contains(null))
        {
            throw new IllegalArgumentException("SKU cannot be null.");
        }
        // With several SKUs, each must share the first SKU's type and package name. A
        // play_pass_subs SKU on either side of a pair exempts that pair.
        if (skuList.size() > 1)
        {
            final SkuDetails first = skuList.get(0);
            final String firstType = first.getType();
            final int count = skuList.size();
            for (int i = 0; i < count; i++)
            {
                final SkuDetails other = skuList.get(i);
                if (!firstType.equals("play_pass_subs") && !other.getType().equals("play_pass_subs") && !firstType.equals(other.getType()))
                {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            final String firstPackage = first.parsedJson.optString("packageName");
            final int packageCount = skuList.size();
            for (int i = 0; i < packageCount; i++)
            {
                final SkuDetails other = skuList.get(i);
                if (!firstType.equals("play_pass_subs") && !other.getType().equals("play_pass_subs")
                        && !firstPackage.equals(other.parsedJson.optString("packageName")))
                {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }

        final BillingFlowParams params = new BillingFlowParams();
        // This is true when the first SKU carries a non-empty packageName. It then counts as an
        // extra param below, so the launch needs extraParamsSupported.
        params.hasSkuPackageName = hasSkus && !skuList.get(0).parsedJson.optString("packageName").isEmpty();
        params.accountId = null;
        params.obfuscatedProfileId = null;
        final boolean hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
        final boolean hasExternalTransaction = !TextUtils.isEmpty(null);
        if (hasOldPurchase && hasExternalTransaction)
        {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        // No subscription replacement is requested. The token, the id and both modes stay unset,
        // so none of them reach the extras bundle.
        final BillingFlowParams.SubscriptionUpdateParams updateParams = new BillingFlowParams.SubscriptionUpdateParams();
        updateParams.oldSkuPurchaseToken = null;
        updateParams.prorationMode = 0;
        updateParams.replacementMode = 0;
        updateParams.originalExternalTransactionId = null;
        params.subscriptionUpdateParams = updateParams;
        params.skuDetailsList = new ArrayList<>(skuList);
        params.offerPersonalized = false;
        final FrozenListIterator sharedIterator = FrozenList.DEFAULT_ITERATOR;
        params.productDetailsParamsList = RegularFrozenList.EMPTY;

        // Launches the billing flow with the built parameters
        final Activity activity = holder.activity;
        final BillingClientImpl client = (BillingClientImpl) listener.billingClient;
        BillingResult launchResult;
        // Each refusal below logs a failure event and posts the result to the client. The launch
        // is then not attempted, and the common handling at the end still runs.
        if (!client.isReady())
        {
            launchResult = BillingResults.SERVICE_DISCONNECTED;
            client.eventLogger.log(LoggingEvents.createFailureEvent(2, 2, launchResult));
            client.postResult(launchResult);
        }
        else
        {
            final ArrayList<SkuDetails> launchSkus = new ArrayList<>();
            launchSkus.addAll(params.skuDetailsList);
            final FrozenList productParams = params.productDetailsParamsList;
            final Iterator<SkuDetails> skuIterator = launchSkus.iterator();
            final SkuDetails firstSku = skuIterator.hasNext() ? skuIterator.next() : null;
            final Iterator productIterator = productParams.iterator();
            final BillingFlowParams.ProductDetailsParams firstProduct =
                    (BillingFlowParams.ProductDetailsParams) (productIterator.hasNext() ? productIterator.next() : null);
            if (firstSku == null)
            {
                firstProduct.getClass();
                throw null;
            }
            final String sku = firstSku.getSku();
            final String skuType = firstSku.getType();
            // Capability checks run in this order: subscriptions, extra params, multi-item,
            // ProductDetails. The first unsupported feature decides the result.
            if (skuType.equals("subs") && !client.subscriptionsSupported)
            {
                BillingLogger.warn("BillingClient", "Current client doesn't support subscriptions.");
                launchResult = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                client.eventLogger.log(LoggingEvents.createFailureEvent(9, 2, launchResult));
                client.postResult(launchResult);
            }
            else
            {
                // Any non-default field counts as an extra param. With the params built above,
                // only hasSkuPackageName can make this true.
                final boolean hasExtraParams = params.accountId != null || params.obfuscatedProfileId != null
                        || params.subscriptionUpdateParams.originalExternalTransactionId != null
                        || params.subscriptionUpdateParams.prorationMode != 0
                        || params.subscriptionUpdateParams.replacementMode != 0
                        || params.hasSkuPackageName || params.offerPersonalized;
                if (hasExtraParams && !client.extraParamsSupported)
                {
                    BillingLogger.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
                    launchResult = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                    client.eventLogger.log(LoggingEvents.createFailureEvent(18, 2, launchResult));
                    client.postResult(launchResult);
                }
                else if (launchSkus.size() > 1 && !client.multiItemSupported)
                {
                    BillingLogger.warn("BillingClient", "Current client doesn't support multi-item purchases.");
                    launchResult = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                    client.eventLogger.log(LoggingEvents.createFailureEvent(19, 2, launchResult));
                    client.postResult(launchResult);
                }
                else if (!productParams.isEmpty() && !client.productDetailsSupported)
                {
                    BillingLogger.warn("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    launchResult = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
                    client.eventLogger.log(LoggingEvents.createFailureEvent(20, 2, launchResult));
                    client.postResult(launchResult);
                }
                else
                {
                    // Without extra-params support, the extras bundle is never built. The request
                    // then carries only the SKU and its type.
                    final boolean extraParamsSupported = client.extraParamsSupported;
                    final Handler handler = client.uiHandler;
                    Future future = null;
                    launchResult = null;
                    if (extraParamsSupported)
                    {
                        final boolean pendingPurchases = client.pendingPurchasesEnabled;
                        final boolean alternativeBilling = client.alternativeBillingEnabled;
                        final Bundle extras = new Bundle();
                        extras.putString("playBillingLibraryVersion", client.libraryVersion);
                        final BillingFlowParams.SubscriptionUpdateParams update = params.subscriptionUpdateParams;
                        // replacementMode takes precedence over prorationMode. Both are sent under
                        // the same "prorationMode" key.
                        if (update.replacementMode != 0)
                        {
                            extras.putInt("prorationMode", update.replacementMode);
                        }
                        else if (update.prorationMode != 0)
                        {
                            extras.putInt("prorationMode", update.prorationMode);
                        }
                        if (!TextUtils.isEmpty(params.accountId))
                        {
                            extras.putString("accountId", params.accountId);
                        }
                        if (!TextUtils.isEmpty(params.obfuscatedProfileId))
                        {
                            extras.putString("obfuscatedProfileId", params.obfuscatedProfileId);
                        }
                        if (params.offerPersonalized)
                        {
                            extras.putBoolean("isOfferPersonalizedByDeveloper", true);
                        }
                        if (!TextUtils.isEmpty(null))
                        {
                            extras.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                        }
                        if (!TextUtils.isEmpty(params.subscriptionUpdateParams.oldSkuPurchaseToken))
                        {
                            extras.putString("oldSkuPurchaseToken", params.subscriptionUpdateParams.oldSkuPurchaseToken);
                        }
                        if (!TextUtils.isEmpty(null))
                        {
                            extras.putString("oldSkuPurchaseId", null);
                        }
                        if (!TextUtils.isEmpty(params.subscriptionUpdateParams.originalExternalTransactionId))
                        {
                            extras.putString("originalExternalTransactionId", params.subscriptionUpdateParams.originalExternalTransactionId);
                        }
                        if (!TextUtils.isEmpty(null))
                        {
                            extras.putString("paymentsPurchaseParams", null);
                        }
                        if (pendingPurchases)
                        {
                            extras.putBoolean("enablePendingPurchases", true);
                        }
                        if (alternativeBilling)
                        {
                            extras.putBoolean("enableAlternativeBilling", true);
                        }

                        // The per-SKU lists are parallel, one entry per SKU in launch order. Empty
                        // strings and 0 stay as placeholders so the indexes line up. Each list is
                        // sent only if at least one entry is non-empty or non-zero.
                        // skuDetailsTokens is the exception: it collects only non-empty tokens.
                        List productList;
                        if (!launchSkus.isEmpty())
                        {
                            final ArrayList<String> detailsTokens = new ArrayList<>();
                            final ArrayList<String> offerIdTokens = new ArrayList<>();
                            final ArrayList<String> offerIds = new ArrayList<>();
                            final ArrayList<Integer> offerTypes = new ArrayList<>();
                            final ArrayList<String> serializedDocids = new ArrayList<>();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            boolean hasOfferType = false;
                            boolean hasSerializedDocid = false;
                            for (SkuDetails skuDetails : launchSkus)
                            {
                                final boolean noDetailsToken = skuDetails.parsedJson.optString("skuDetailsToken").isEmpty();
                                final JSONObject json = skuDetails.parsedJson;
                                if (!noDetailsToken)
                                {
                                    detailsTokens.add(json.optString("skuDetailsToken"));
                                }
                                // The "offerIdToken" key is read first. "offer_id_token" is the
                                // fallback when it is empty.
                                String offerIdToken = json.optString("offerIdToken");
                                if (offerIdToken.isEmpty())
                                {
                                    offerIdToken = json.optString("offer_id_token");
                                }
                                final String offerId = json.optString("offer_id");
                                final int offerType = json.optInt("offer_type");
                                final String serializedDocid = json.optString("serializedDocid");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(Integer.valueOf(offerType));
                                hasOfferType |= offerType != 0;
                                hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                                serializedDocids.add(serializedDocid);
                            }
                            productList = productParams;
                            if (!detailsTokens.isEmpty())
                            {
                                extras.putStringArrayList("skuDetailsTokens", detailsTokens);
                            }
                            if (hasOfferIdToken)
                            {
                                extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            if (hasOfferId)
                            {
                                extras.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType)
                            {
                                extras.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            if (hasSerializedDocid)
                            {
                                extras.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                            }
                            // The first SKU travels as the main sku argument, and the rest go in
                            // additionalSkus and additionalSkuTypes in the same order. For
                            // example, three SKUs give two additional entries.
                            if (launchSkus.size() > 1)
                            {
                                final ArrayList<String> additionalSkus = new ArrayList<>(launchSkus.size() - 1);
                                final ArrayList<String> additionalSkuTypes = new ArrayList<>(launchSkus.size() - 1);
                                for (int i = 1; i < launchSkus.size(); i++)
                                {
                                    additionalSkus.add(launchSkus.get(i).getSku());
                                    additionalSkuTypes.add(launchSkus.get(i).getType());
                                }
                                extras.putStringArrayList("additionalSkus", additionalSkus);
                                extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        }
                        else
                        {
                            productList = productParams;
                            final ArrayList<String> additionalSkus = new ArrayList<>(productList.size() - 1);
                            final ArrayList<String> additionalSkuTypes = new ArrayList<>(productList.size() - 1);
                            final ArrayList<String> detailsTokens = new ArrayList<>();
                            final ArrayList<String> offerIdTokens = new ArrayList<>();
                            final ArrayList<String> serializedDocids = new ArrayList<>();
                            if (productList.size() > 0)
                            {
                                ((BillingFlowParams.ProductDetailsParams) productList.get(0)).getClass();
                                throw null;
                            }
                            // The offer-id-token list is always written on this path, even when
                            // empty. That makes the key present, so the support check below
                            // applies.
                            extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            if (!detailsTokens.isEmpty())
                            {
                                extras.putStringArrayList("skuDetailsTokens", detailsTokens);
                            }
                            if (!serializedDocids.isEmpty())
                            {
                                extras.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                            }
                            if (!additionalSkus.isEmpty())
                            {
                                extras.putStringArrayList("additionalSkus", additionalSkus);
                                extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        }

                        // Only the key's presence is checked, not the list contents. Offer id
                        // tokens need their own client capability.
                        if (extras.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.offerIdTokenSupported)
                        {
                            launchResult = BillingResults.OFFER_ID_TOKEN_NOT_SUPPORTED;
                            client.eventLogger.log(LoggingEvents.createFailureEvent(21, 2, launchResult));
                            client.postResult(launchResult);
                        }
                        else
                        {
                            final JSONObject firstJson = firstSku.parsedJson;
                            final boolean hasPackageName;
                            // The first SKU's package name is forwarded, and its presence also
                            // takes part in choosing the request version below.
                            if (!TextUtils.isEmpty(firstJson.optString("packageName")))
                            {
                                extras.putString("skuPackageName", firstJson.optString("packageName"));
                                hasPackageName = true;
                            }
                            else
                            {
                                if (firstProduct != null)
                                {
                                    throw null;
                                }
                                hasPackageName = false;
                            }
                            if (!TextUtils.isEmpty(null))
                            {
                                extras.putString("accountName", null);
                            }
                            // A PROXY_PACKAGE extra on the launching activity's intent is
                            // forwarded together with that package's versionName. An unknown
                            // package is sent as the text "package not found" and does not fail
                            // the launch.
                            final Intent activityIntent = activity.getIntent();
                            if (activityIntent == null)
                            {
                                BillingLogger.warn("BillingClient", "Activity's intent is null.");
                            }
                            else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE")))
                            {
                                final String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                extras.putString("proxyPackage", proxyPackage);
                                try
                                {
                                    extras.putString("proxyPackageVersion",
                                            client.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                }
                                catch (PackageManager.NameNotFoundException e)
                                {
                                    extras.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // The first match wins: ProductDetails support with a non-empty
                            // product list, then package-name support with a package name, then
                            // pending purchases, otherwise the lowest value. For example, no
                            // product list plus a supported package name gives 15.
                            final int apiVersion = client.productDetailsSupported && !productList.isEmpty() ? 17
                                    : client.skuPackageNameSupported && hasPackageName ? 15
                                    : client.pendingPurchasesEnabled ? 9 : 6;
                            // Both request variants get 5000 ms, and the wait below uses the same
                            // limit.
                            future = client.executeAsync(new BuyIntentCallable(client, apiVersion, sku, skuType, params, extras), 5000L, null, handler);
                        }
                    }
                    else
                    {
                        future = client.executeAsync(new SubscriptionIntentCallable(0, client, sku, skuType), 5000L, null, handler);
                    }

                    // Wait for the buy intent unless the request was already rejected
                    if (launchResult == null)
                    {
                        try
                        {
                            final Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            final int responseCode = BillingLogger.getResponseCode(response, "BillingClient");
                            final String debugMessage = BillingLogger.getDebugMessage(response, "BillingClient");
                            // A non-zero code in the returned bundle is a failure and carries that
                            // bundle's debug message.
                            if (responseCode != 0)
                            {
                                BillingLogger.warn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                launchResult = new BillingResult();
                                launchResult.responseCode = responseCode;
                                launchResult.debugMessage = debugMessage;
                                client.eventLogger.log(LoggingEvents.createFailureEvent(3, 2, launchResult));
                                client.postResult(launchResult);
                            }
                            else
                            {
                                // The BUY_INTENT PendingIntent is handed to ProxyBillingActivity,
                                // not started here. Only reaching this point yields OK.
                                final Intent proxyIntent = new Intent(activity, ProxyBillingActivity.class);
                                proxyIntent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                                activity.startActivity(proxyIntent);
                                launchResult = BillingResults.OK;
                            }
                        }
                        catch (TimeoutException | CancellationException e)
                        {
                            BillingLogger.warnWithException("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                            launchResult = BillingResults.SERVICE_TIMEOUT;
                            client.eventLogger.log(LoggingEvents.createFailureEvent(4, 2, launchResult));
                            client.postResult(launchResult);
                        }
                        catch (Exception e)
                        {
                            BillingLogger.warnWithException("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                            launchResult = BillingResults.SERVICE_DISCONNECTED;
                            client.eventLogger.log(LoggingEvents.createFailureEvent(5, 2, launchResult));
                            client.postResult(launchResult);
                        }
                    }
                }
            }
        }

        // launchResult is assigned on every path above. Both checks run, so a transient failure is
        // re-queued immediately, without the one-second delay. If its code is non-zero, it is also
        // reported through completePurchase.
        if (BillingManager.isTransientError(holder.billingHelper, launchResult))
        {
            holder.billingHelper.runWhenConnected(listener.listener);
        }

        if (launchResult.responseCode != 0)
        {
            holder.billingHelper.completePurchase(null, launchResult.debugMessage);
        }
    }
}
