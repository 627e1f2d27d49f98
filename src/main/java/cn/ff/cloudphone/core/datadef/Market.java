/*
 * Holds the market's category list and loads categories and app-update data through the market
 * client from RequestManager. Each load applies the default transformer, then turns any stream
 * error into a response whose code is ERROR_REQUEST_FAILED. A request failure therefore reaches
 * subscribers as a value, not as onError. A successful category load replaces items, carrying over
 * data from earlier categories with the same id, and findCategory searches whatever items
 * currently hold.
 */
package cn.ff.cloudphone.core.datadef;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.util.ListDataSet;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IMarketClient;

import com.elvishew.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Objects;

public class Market extends ListDataSet<MarketCategory> {

    public Market() {
    }

    /**
     * Nothing is sent until the Observable is subscribed; the emitted Result is the response
     * itself, so callers check its code or isSuccess.
     */
    public Observable<Result> loadCategories() {
        // try network
        IMarketClient marketClient = RequestManager.getInstance().getMarketClient();

        return marketClient.listCategory()
                .compose(RxTransformer.defaultTransformer())
                .onErrorResumeNext(new Function<Throwable, Observable<? extends IMarketClient.ListCategoryResp>>() {
                    @Override
                    public Observable<? extends IMarketClient.ListCategoryResp> apply(Throwable err) throws Exception {
                        // Stands in for the failed request so the flatMap below still runs and
                        // logs the failure.
                        IMarketClient.ListCategoryResp errRsp = new IMarketClient.ListCategoryResp();
                        errRsp.setCode(Result.ERROR_REQUEST_FAILED);
                        return Observable.just(errRsp);
                    }
                })
                .flatMap(new Function<IMarketClient.ListCategoryResp, Observable<Result>>() {
                    @Override
                    public Observable<Result> apply(IMarketClient.ListCategoryResp rsp) throws Exception {
                        // Only a successful response changes items; a failure is logged and passed
                        // on, and the previous list stays.
                        if (rsp.isSuccess()) {
                            // convert to map, avoid n^2 cost
                            HashMap<String, MarketCategory> catById = new HashMap<>();
                            if (Market.this.items != null) {
                                for (MarketCategory cat : Market.this.items) {
                                    // If two old categories share an id, the later one wins.
                                    catById.put(cat.getId(), cat);
                                }
                            }
                            int catCount = 0;
                            if (rsp.categories != null) {
                                for (MarketCategory cat : rsp.categories) {
                                    // Old list [a, c] and new list [a, b]: the new a copies from
                                    // the old a, b stays as received, and c is dropped with the
                                    // old list.
                                    MarketCategory old = catById.get(cat.getId());
                                    if (old != null) {
                                        // reuse the data of the previous item with the same id
                                        cat.copyFrom(old);
                                    }
                                    // The list is assigned inside the loop, so a null or empty
                                    // categories list leaves items unchanged and logs a count of
                                    // 0.
                                    Market.this.items = rsp.categories;
                                    catCount = rsp.categories.size();
                                }
                            }
                            XLog.i("load market category list succeed.  cateCount:%d", catCount);
                        } else {
                            XLog.e("load market category list fail.  err:%s", rsp.toString());
                        }
                        return Observable.just((Result) rsp);
                    }
                });
    }

    /**
     * Scans the current items in order and returns the first match. Objects.equals lets a null id
     * match a category whose id is null. Returns null when nothing matches.
     */
    public MarketCategory findCategory(String cateId) {
        for (MarketCategory cate : this) {
            if (Objects.equals(cate.getId(), cateId)) {
                return cate;
            }
        }
        return null;
    }

    public Observable<IMarketClient.AppUpdateList> loadAppUpdateList(String cateID) {
        // try network
        IMarketClient marketClient = RequestManager.getInstance().getMarketClient();
        // Uses the same error-to-response pattern as loadCategories; the flatMap below re-emits
        // each response unchanged, and no market state is touched.
        return marketClient.requestAppUpdateList(cateID)
                .compose(RxTransformer.defaultTransformer())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends IMarketClient.AppUpdateList>>() {
                    @Override
                    public ObservableSource<? extends IMarketClient.AppUpdateList> apply(Throwable throwable) throws Exception {
                        IMarketClient.AppUpdateList result = new IMarketClient.AppUpdateList();
                        result.setCode(Result.ERROR_REQUEST_FAILED);
                        return Observable.just(result);
                    }
                })
                .flatMap(new Function<IMarketClient.AppUpdateList, ObservableSource<IMarketClient.AppUpdateList>>() {
                    @Override
                    public ObservableSource<IMarketClient.AppUpdateList> apply(IMarketClient.AppUpdateList rsp) throws Exception {
                        return Observable.just(rsp);
                    }
                });
    }

    public Observable<Result> requestAppUpdate2(final IMarketClient.AppUpdateReq appUpdateReq) {
        IMarketClient marketClient = RequestManager.getInstance().getMarketClient();
        // A failure becomes a plain Result with ERROR_REQUEST_FAILED, carrying no update data.
        return marketClient.requestAppUpdate(appUpdateReq)
                .compose(RxTransformer.defaultTransformer())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Result>>() {
                    @Override
                    public ObservableSource<? extends Result> apply(Throwable throwable) throws Exception {
                        Result result = new Result();
                        result.setCode(Result.ERROR_REQUEST_FAILED);
                        return Observable.just(result);
                    }
                })
                .flatMap(new Function<Result, ObservableSource<Result>>() {
                    @Override
                    public ObservableSource<Result> apply(Result appUpdateRsp) throws Exception {
                        return Observable.just(appUpdateRsp);
                    }
                });
    }
}
