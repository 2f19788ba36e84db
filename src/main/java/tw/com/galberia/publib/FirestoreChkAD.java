/*
 * Decides whether banner ad clicks should be accepted by keeping per-app and per-device open
 * histories in Firestore under AD/OPEN_HISTORY and counting recent opens against a limit. Each
 * open or load first fetches a time from an HTTP Date header, trying google.com and then
 * baidu.com, and every stored timestamp and window comparison uses that time. An open appends the
 * time to the APP document keyed by package name, then to the USER document keyed by the encoded
 * advertising or device ID, and then reruns the limit check; a load reruns only the check. The
 * outcome lives in the flag chkAdClickForServer, which becomes true only after the APP check and
 * then the USER check both find the count under its limit. Firestore and network results return
 * through callbacks posted by PubTool.runPostOnUiNoError, each guarded so it delivers once.
 */
package tw.com.galberia.publib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

class FirestoreChkAD{
    /**
     * Document field keys: the open path writes ID, COUNT, TIME and TIMES, while PARAM_1 and
     * PARAM_2 are read by checkAdInfo, which falls back to defaults when they are absent.
     */
    private static final String ID = "id";
    private static final String COUNT = "a";//儲存count
    private static final String TIME = "b";//儲存最後count時間
    private static final String TIMES = "c";//儲存所有的時間記錄
    private static final String PARAM_1 = "param_1";//時間間隔(ms)
    private static final String PARAM_2 = "param_2";//最大次數
    /**
     * Last-resort identifier when no device-based ID can be built; getEncodedAAID also treats an
     * advertising ID whose encoding matches this constant's encoding as unusable.
     */
    public static final String EMPTY_AAID="00000000-0000-0000-0000-000000000000";

    /**
     * Guards the lazy creation in getInst.
     */
    private static final Object lockObj=new Object();
    private static FirestoreChkAD inst;
    //--------------------------------------------------------
    public static FirestoreChkAD getInst(){
        try{
            // inst is tested outside the lock and again inside it, so only the first callers
            // synchronize and a second thread entering the lock doesn't build another instance.
            if(inst==null){
                synchronized (lockObj){
                    if(inst==null){
                        inst=new FirestoreChkAD();
                    }
                }
            }
        } catch(Exception err){PubTool.handleException(err);}
        return inst;
    }
    //--------------------------------------------------------
    //dftDevAppInfo_AAID放入encodeAaid前的字串
    private String dftDevAppInfo_AAID=null;

    /**
     * Builds the fallback device ID once per process: a name-based UUID over manufacturer, model,
     * device, package name and first install time when the app has been installed for more than a
     * day, otherwise over the three device fields alone, and EMPTY_AAID if both attempts fail.
     */
    private FirestoreChkAD(){
        try{
            PackageInfo packageInfo=null;
            if(PubTool.currentRefApp!=null){packageInfo=PubTool.currentRefApp.getPackageManager().getPackageInfo(PubTool.currentRefApp.getPackageName(),0);}
            if(packageInfo!=null){
                //+++++++++++++++++++++++++++++
                //App安裝超過一天才可儲存
                long oneDayMS=1000*60*60*24;
                // Example: installed 30 hours ago gives dIfMS 108,000,000, above oneDayMS
                // 86,400,000, so the install time joins the hash; at 20 hours the device-only UUID
                // is used instead.
                long dIfMS=System.currentTimeMillis()-packageInfo.firstInstallTime;
                if(dIfMS>oneDayMS){
                    // nameUUIDFromBytes is deterministic, so the same inputs give the same ID on
                    // every launch; because firstInstallTime is included, a reinstall produces a
                    // different ID.
                    dftDevAppInfo_AAID=UUID.nameUUIDFromBytes((Build.MANUFACTURER+","+Build.MODEL+","+Build.DEVICE+","+packageInfo.packageName+","+packageInfo.firstInstallTime).getBytes()).toString();
                }
                //+++++++++++++++++++++++++++++
            }
        } catch(Exception err){
            PubTool.handleException(err);
        }
        try{
            //未取得資訊或安裝未滿1天時，改用裝置資訊
            if(dftDevAppInfo_AAID==null){
                try{dftDevAppInfo_AAID=UUID.nameUUIDFromBytes((Build.MANUFACTURER+","+Build.MODEL+","+Build.DEVICE).getBytes()).toString();
                } catch(Exception err){PubTool.handleException(err);}
            }
            //仍然沒有取得資訊時使用空AAID
            if(dftDevAppInfo_AAID==null){
                dftDevAppInfo_AAID=EMPTY_AAID;
            }

        } catch(Exception err){PubTool.handleException(err);dftDevAppInfo_AAID=EMPTY_AAID;}
    }
    //--------------------------------------------------------
    //檢查時，用此flag即可，在load,open時改呼叫doOnAdBannerLoaded,doOnAdBannerOpened
    private boolean chkAdClickForServer=false;
    /**
     * Set whenever a step resets or sets the flag; doOnAdBannerLoaded compares against it to skip
     * rechecks within an hour.
     */
    private long chkAdClickForServer_timeFlag=0;
    //--------------------------------------------------------
    public boolean chkBannerAdAcceptClickOnServer(){
        // Returns the cached result only and starts no check, so it reads false until an open or
        // load has finished both Firestore checks with both under their limits.
        return chkAdClickForServer;
    }
    //--------------------------------------------------------
    public void doOnAdBannerOpened(final Context context){
        // The flag is cleared before any network work, so clicks are refused while the open is
        // being recorded and rechecked.
        chkAdClickForServer=false;
        chkAdClickForServer_timeFlag=System.currentTimeMillis();
        //1. google.com 2. baidu.com
        getServerTime(context,new PubTool.IMyIInterface<Long>(){
            @Override public void runNoReturn(final Long time){
                // failRun records the USER side; the full check runs after the USER write
                // finishes, whether that write succeeded or failed.
                Runnable failRun=new Runnable(){
                    @Override public void run(){
                        //
                        chkAdClickForServer=false;
                        chkAdClickForServer_timeFlag=System.currentTimeMillis();
                        //
                        doOnAdBannerOpened_user(context,time,
                                new Runnable(){//
                                    @Override public void run(){checkAdInfo_AppThenUser(context,time);}
                                },
                                new Runnable(){//
                                    @Override public void run(){
                                        chkAdClickForServer=false;
                                        chkAdClickForServer_timeFlag=System.currentTimeMillis();
                                        checkAdInfo_AppThenUser(context,time);
                                    }
                                });
                    }
                };
                //
                chkAdClickForServer=false;
                chkAdClickForServer_timeFlag=System.currentTimeMillis();
                //
                doOnAdBannerOpened_app(context,time,
                        new Runnable(){
                            @Override public void run(){failRun.run();}
                        },
                        new Runnable(){
                            @Override public void run(){
                                chkAdClickForServer=false;
                                chkAdClickForServer_timeFlag=System.currentTimeMillis();
                                failRun.run();
                            }
                        });
                //清除過期的userAaid資料
                clearAllUserAaidTooOldData(context,time);
            }
        },new Runnable(){
            @Override public void run(){
                chkAdClickForServer=false;
                chkAdClickForServer_timeFlag=System.currentTimeMillis();
            }
        });
    }
    //--------------------------------------------------------
    public void doOnAdBannerLoaded(final Context context){
        // The abs means a device clock moved backwards still triggers a recheck instead of
        // blocking it. Example: a last touch 61 minutes ago gives 3,660,000 ms, above 3,600,000,
        // so the check reruns; at 30 minutes nothing happens and the current flag stands.
        boolean isExpired=Math.abs(System.currentTimeMillis()-chkAdClickForServer_timeFlag)>1000*60*60;
        if(isExpired!=false){
            chkAdClickForServer=false;
            chkAdClickForServer_timeFlag=System.currentTimeMillis();
            //
            //1. google.com 2. baidu.com
            getServerTime(context,new PubTool.IMyIInterface<Long>(){
                @Override public void runNoReturn(final Long time){
                    //
                    checkAdInfo_AppThenUser(context,time);
                    //
                }
            },new Runnable(){
                @Override public void run(){
                    chkAdClickForServer=false;
                    chkAdClickForServer_timeFlag=System.currentTimeMillis();
                }
            });
        }
    }
    //--------------------------------------------------------
    private void checkAdInfo_AppThenUser(final Context context,final long time){
        chkAdClickForServer=false;
        chkAdClickForServer_timeFlag=System.currentTimeMillis();
        //
        checkAdInfo_app(context,time,new Runnable(){
            @Override public void run(){//
                chkAdClickForServer=false;
                chkAdClickForServer_timeFlag=System.currentTimeMillis();
            }
        },new Runnable(){
            // Reaching either the APP or the USER limit, or any failure along the way, leaves
            // clicks refused.
            @Override public void run(){//
                //user及APP只要其中之一達到限制
                checkAdInfo_user(context,time,
                        new Runnable(){//
                            @Override public void run(){
                                chkAdClickForServer=false;
                                chkAdClickForServer_timeFlag=System.currentTimeMillis();
                            }
                        },
                        new Runnable(){//
                            // The only place the flag becomes true: the APP and USER histories are
                            // both under their limits.
                            @Override public void run(){
                                chkAdClickForServer=true;
                                chkAdClickForServer_timeFlag=System.currentTimeMillis();
                            }
                        });
            }
        });
    }
    //--------------------------------------------------------
    private void doOnAdBannerOpened_user(final Context context,final long time,final Runnable callSuccessInMainThread,final Runnable callFailInMainThread){
        // The encoded advertising or device ID is resolved on a background thread before writing,
        // so the USER record is keyed per device.
        getEncodedAAID(context,new PubTool.IMyIInterface<String>(){
            @Override public void runNoReturn(String aaid){
                doOnAdBannerOpened(context,time,aaid,callSuccessInMainThread,callFailInMainThread);
            }
        });
    }
    //--------------------------------------------------------
    private void doOnAdBannerOpened_app(final Context context,final long time,final Runnable callSuccessInMainThread,final Runnable callFailInMainThread){
        // A null aaid selects the APP collection keyed by the package name.
        doOnAdBannerOpened(context,time,null,callSuccessInMainThread,callFailInMainThread);
    }
    //--------------------------------------------------------
    private void doOnAdBannerOpened(final Context context,final long time,@Nullable final String aaid,final Runnable callSuccessInMainThread,final Runnable callFailInMainThread){
        //用來做只會執行一次的callback呼叫
        final AtomicBoolean noRunAgain=new AtomicBoolean(false);
        // More than one path can report a result, for example an error handler firing after an
        // earlier callback, so the flag tested inside the posted runnable lets only the first
        // result reach the caller.
        final PubTool.IMyIInterface<Boolean> callback= new PubTool.IMyIInterface<Boolean>(){
            @Override public void runNoReturn(final Boolean wasSuccess){
                PubTool.runPostOnUiNoError("SuperBear",context,new Runnable(){
                    @Override public void run(){
                        if(noRunAgain.get()==false){
                            noRunAgain.set(true);
                            if(wasSuccess!=false){
                                callSuccessInMainThread.run();
                            }else{
                                callFailInMainThread.run();
                            }
                        }
                    }
                });
            }
        };
        //
        try{
            // Example write for server time T: id holds the key, a is incremented by one (created
            // as 1 if absent), and b becomes T.
            Map<String,Object> data=new HashMap();
            //--------------
            String encodedAaid=aaid!=null?aaid:context.getApplicationInfo().packageName;
            //--------------
            data.put(ID,encodedAaid);
            data.put(COUNT,FieldValue.increment(1L));//自增
            data.put(TIME,new Date(time));
            // arrayUnion adds T to c only if no equal element is already there, so two opens with
            // the same server time leave one entry while a still rises by two.
            data.put(TIMES,FieldValue.arrayUnion(new Date(time)));
            //--------------
            DocumentReference rootDr=getRootDr();
            CollectionReference cr;
            Query query;
            // USER documents match on the encoded ID and APP documents on the package name; the
            // two branches differ only in collection and key.
            if(aaid!=null){
                cr=getUserCr(rootDr);
                query=cr.whereEqualTo(ID,encodedAaid);
            }else{
                cr=getAppCr(rootDr);
                query=cr.whereEqualTo(ID,context.getApplicationInfo().packageName);
            }
            // Source.SERVER skips the local cache, so offline the query fails and the failure
            // runnable runs instead of using a cached count.
            query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>(){
                @Override public void onComplete(Task<QuerySnapshot> task){
                    try{
                        if(task.isSuccessful()){
                            final QuerySnapshot querySnapshot=task.getResult();
                            if(querySnapshot.isEmpty()!=false){
                                //沒有資料//add一筆，假設只會有一筆
                                cr.add(data).addOnCompleteListener(new OnCompleteListener<DocumentReference>(){
                                    @Override public void onComplete(Task<DocumentReference> task){
                                        callback.runNoReturn(task.isSuccessful());
                                    }
                                });
                            }else{
                                //有資料，替換最新的一筆
                                cr.document(getNewestRecord(querySnapshot.getDocuments()).getId())
                                        .set(data, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>(){
                                    @Override public void onComplete(Task<Void> task){
                                        callback.runNoReturn(task.isSuccessful());
                                    }
                                });
                            }
                        }else{
                            // The fail result is sent before the error is reported; the offline
                            // "Failed to get documents from server" message is handled with false,
                            // and any other error with true.
                            callback.runNoReturn(false);
                            if(task.getException()!=null){
                                String err=task.getException().toString();
                                boolean sendErr=err.contains("Failed to get documents from server. (However, these documents may exist in the local cache. Run again without setting source to SERVER to retrieve the cached documents.)")==false;
                                PubTool.handleException(task.getException(),sendErr);
                            }
                        }
                    } catch(Exception err){
                        PubTool.handleException("SuperBear",err);
                        callback.runNoReturn(false);
                    }
                }
            });

        } catch(Exception err){
            PubTool.handleException("SuperBear",err);
            callback.runNoReturn(false);
        }
    }
    //--------------------------------------------------------
    private void checkAdInfo_user(final Context context,final long time,final Runnable callYesInMainThread,final Runnable callNoInMainThread){
        // Uses the same ID resolution as the USER write, so the check reads the document that
        // doOnAdBannerOpened_user wrote.
        getEncodedAAID(context,new PubTool.IMyIInterface<String>(){
            @Override public void runNoReturn(String aaid){
                checkAdInfo(context,time,aaid,callYesInMainThread,callNoInMainThread);
            }
        });
    }
    //--------------------------------------------------------
    private void checkAdInfo_app(final Context context,final long time,final Runnable callYesInMainThread,final Runnable callNoInMainThread){
        checkAdInfo(context,time,null,callYesInMainThread,callNoInMainThread);
    }
    //--------------------------------------------------------
    private void checkAdInfo(final Context context,final long time,@Nullable final String aaid,final Runnable callYesInMainThread,final Runnable callNoInMainThread){
        //用來做只會執行一次的callback呼叫
        final AtomicBoolean noRunAgain=new AtomicBoolean(false);
        // A true result means under the limit and runs callNoInMainThread; false means the limit
        // was reached or the check failed and runs callYesInMainThread, so errors count as
        // reaching the limit.
        final PubTool.IMyIInterface<Boolean> callback= new PubTool.IMyIInterface<Boolean>(){
            @Override public void runNoReturn(final Boolean wasSuccess){
                PubTool.runPostOnUiNoError("SuperBear",context,new Runnable(){
                    @Override public void run(){
                        if(noRunAgain.get()==false){
                            noRunAgain.set(true);
                            if(wasSuccess!=false){
                                callNoInMainThread.run();
                            }else{
                                callYesInMainThread.run();
                            }
                        }
                    }
                });
            }
        };
        //
        try{
            //------------
            String encodedAaid=aaid!=null?aaid:context.getApplicationInfo().packageName;
            //------------
            DocumentReference rootDr=getRootDr();
            CollectionReference cr;
            Query query;
            if(aaid!=null){
                cr=getUserCr(rootDr);
                query=cr.whereEqualTo(ID,encodedAaid);
            }else{
                cr=getAppCr(rootDr);
                query=cr.whereEqualTo(ID,context.getApplicationInfo().packageName);
            }
            // Server-only here as well: without a network the check fails and the flag stays
            // false.
            query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>(){
                @Override public void onComplete(Task<QuerySnapshot> task){
                    try{
                        if(task.isSuccessful()){
                            final QuerySnapshot querySnapshot=task.getResult();
                            // A key with no document yet has no opens recorded, so it counts as
                            // under the limit.
                            if(querySnapshot.isEmpty()==false){
                                final DocumentSnapshot documentSnapshot=getNewestRecord(querySnapshot.getDocuments());
                                final Object times=documentSnapshot.get(TIMES);
                                final Object param1=documentSnapshot.get(PARAM_1);
                                final Object param2=documentSnapshot.get(PARAM_2);
                                // A document without a c list is treated as under the limit.
                                if((List)times!=null){
                                    // Defaults are a one-day window (86,400,000 ms) and 50 opens;
                                    // they apply when the document's own parameters can't be used.
                                    long diffTimeMS=1000*60*60*24;//一天內
                                    long timesLimit=50;
                                    try{
                                        // param_1 and param_2 must both be stored as positive
                                        // integers. A missing field fails when unboxed and a
                                        // non-Long value fails on the cast, and both land in the
                                        // catch. diffTimeMS is replaced only after both checks
                                        // pass.
                                        long paramDiffTimeMS=(Long)param1;
                                        timesLimit=(Long)param2;
                                        if(paramDiffTimeMS<=0||timesLimit<=0){throw new Exception("param values range error!");}
                                        diffTimeMS=paramDiffTimeMS;
                                    } catch(Exception err){
                                        //server參數不存在或不正確時，改用預設值
                                        PubTool.handleException(err,false);
                                        // The APP fallback is fixed at 50 opens per day; the USER
                                        // fallback comes from two integer meta-data entries in the
                                        // app manifest.
                                        if(aaid==null){
                                            timesLimit=50;
                                            diffTimeMS=1000*60*60*24;
                                        }else{
                                            try{
                                                ApplicationInfo appInfo=context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
                                                // Both meta-data values must be present, with -1
                                                // marking a missing entry; a missing metaData bundle
                                                // throws into the same catch.
                                                long metaDiffTimeMS=appInfo.metaData.getInt("tw.com.sample.publib.FIRESTORECHKAD_CHECKADINFO_AAID_TIMEINTERVALMS",-1);
                                                timesLimit=appInfo.metaData.getInt("tw.com.sample.publib.FIRESTORECHKAD_CHECKADINFO_AAID_LIMITCOUNTS",-1);
                                                if(metaDiffTimeMS==-1||timesLimit==-1){throw new SuperBearException("no app meta data");}
                                                diffTimeMS=metaDiffTimeMS;
                                            } catch(Exception err2){
                                                PubTool.handleException(err2,false);
                                                // Without usable manifest values the USER limit
                                                // becomes 3 and the window stays at the one-day
                                                // default, because diffTimeMS is assigned only after
                                                // a check passes.
                                                timesLimit=3;//給3次機會
                                            }
                                        }
                                    }
                                    final long _timesLimit=timesLimit;
                                    final long _diffTimeMS=diffTimeMS;
                                    List<Timestamp> timestamps=(List<Timestamp>)times;
                                    List<Date> timeOverdueList=new ArrayList<>();
                                    int matchLimit=0;
                                    // Counts opens whose distance from the server time, in either
                                    // direction, is under the window; the rest are collected for
                                    // removal. Example: with a one-day window and limit 3, stored
                                    // times 1 h, 5 h and 30 h before now give matchLimit 2, which
                                    // is under 3, so the result is true and the 30 h entry is
                                    // removed.
                                    for(Timestamp ts:timestamps){
                                        Date d=ts.toDate();
                                        long diffTime=Math.abs(time-d.getTime());
                                        if(diffTime<_diffTimeMS){
                                            ++matchLimit;
                                        }else{
                                            timeOverdueList.add(d);
                                        }
                                    }
                                    // Reaching the limit exactly also blocks: with limit 3, three
                                    // recent opens give false.
                                    if(matchLimit>=_timesLimit){
                                        callback.runNoReturn(false);
                                    }else{
                                        callback.runNoReturn(true);
                                    }
                                    //+++++++++++++++++++++
                                    //移除過期date
                                    if(timeOverdueList.size()>0){
                                        Map<String,Object> data=new HashMap<>();
                                        // arrayRemove deletes every element equal to a listed
                                        // Date, leaving the recent times and the other fields
                                        // intact.
                                        data.put(TIMES,FieldValue.arrayRemove(timeOverdueList.toArray()));
                                        cr.document(documentSnapshot.getId())
                                                .set(data, SetOptions.merge())
                                                .addOnSuccessListener(new OnSuccessListener<Void>(){
                                                    @Override public void onSuccess(Void aVoid){
                                                        Log.d("SuperBear", "DocumentSnapshot successfully written!");
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener(){
                                                    @Override public void onFailure(@NonNull Exception e){
                                                        PubTool.handleException("SuperBear",e);
                                                    }
                                                });
                                    }
                                    //+++++++++++++++++++++
                                }else{
                                    callback.runNoReturn(true);
                                }
                            }else{
                                callback.runNoReturn(true);
                            }
                        }else{
                            // A failed query counts as the limit being reached; error reporting
                            // follows the same rule as the open path.
                            callback.runNoReturn(false);
                            if(task.getException()!=null){
                                String err=task.getException().toString();
                                boolean sendErr=err.contains("Failed to get documents from server. (However, these documents may exist in the local cache. Run again without setting source to SERVER to retrieve the cached documents.)")==false;
                                PubTool.handleException(task.getException(),sendErr);
                            }
                        }
                    } catch(Exception err){
                        PubTool.handleException("SuperBear",err);
                        callback.runNoReturn(false);
                    }
                }
            });
        } catch(Exception err){
            PubTool.handleException("SuperBear",err);
            callback.runNoReturn(false);
        }
    }
    //--------------------------------------------------------
    //清除過期的userAaid資料
    private void clearAllUserAaidTooOldData(final Context context,long time){
        // Deletes USER documents whose b is earlier than the date PubTool.addDaysUsePool returns
        // for 14 days before the server time. Neither the query nor the deletes has a failure
        // listener, so the open flow never waits on or reacts to cleanup.
        try{
            DocumentReference rootDr=getRootDr();
            final CollectionReference cr=getUserCr(rootDr);
            //2週前的資料刪除
            cr.whereLessThan(TIME,PubTool.addDaysUsePool(new Date(time),-14))
                    .get(Source.SERVER).addOnSuccessListener(new OnSuccessListener<QuerySnapshot>(){
                @Override public void onSuccess(QuerySnapshot querySnapshot){
                    try{
                        if(querySnapshot.size()>0){
                            for(QueryDocumentSnapshot q:querySnapshot){
                                cr.document(q.getId()).delete();
                            }
                        }
                    } catch(Exception err){PubTool.handleException("SuperBear",err);}
                }
            });
        } catch(Exception err){PubTool.handleException("SuperBear",err);}
    }
    //--------------------------------------------------------
    private DocumentReference getRootDr(){
        FirebaseFirestore fs=FirebaseFirestore.getInstance();
        // All data lives under collection AD, document OPEN_HISTORY, in the subcollections USER
        // (keyed by device ID) and APP (keyed by package name).
        return fs.collection("AD").document("OPEN_HISTORY");
    }
    //--------------------------------------------------------
    private CollectionReference getUserCr(DocumentReference rootDr){
        return rootDr.collection("USER");
    }
    //--------------------------------------------------------
    private CollectionReference getAppCr(DocumentReference rootDr){
        return rootDr.collection("APP");
    }
    //--------------------------------------------------------
    //以時間從新到舊排序
    private DocumentSnapshot getNewestRecord(List<DocumentSnapshot> dslist){
        // Returns null for an empty list; both callers pass only non-empty query results.
        DocumentSnapshot documentSnapshot=null;
        if(dslist.size()>0){
            try{
                List<DocumentSnapshot> documentSnapshots=new ArrayList<
                        DocumentSnapshot>(dslist);
                // Sorts a copy by b, newest first. A document without b makes getDate return null
                // and the compare throw, and in that case the first document in query order is
                // returned instead.
                Collections.sort(documentSnapshots, new Comparator<DocumentSnapshot>(){
                    @Override public int compare(DocumentSnapshot doc1, DocumentSnapshot doc2){
                        Date time1=doc1.getDate(TIME);
                        Date time2=doc2.getDate(TIME);
                        return -time1.compareTo(time2);
                    }
                });
                documentSnapshot=documentSnapshots.get(0);
            } catch(Exception err){
                PubTool.handleException("SuperBear",err);
                documentSnapshot=dslist.get(0);
            }
        }
        return documentSnapshot;
    }
    //--------------------------------------------------------
    private void getEncodedAAID(final Context context,final PubTool.IMyIInterface<String> callback){
        // Returns the encoded advertising ID, or the encoded device ID when the advertising ID
        // matches the encoded EMPTY_AAID or can't be read, so the callback never receives null.
        getEncodedAAID(context,new PubTool.IMyIInterface<String>(){
            @Override public void runNoReturn(String oriStdaaid){
                String encodedAaid=null;
                if(oriStdaaid.equals(encodeAaid(EMPTY_AAID))){
                    encodedAaid=encodeAaid(dftDevAppInfo_AAID);
                }else{
                    encodedAaid=oriStdaaid;
                }
                callback.runNoReturn(encodedAaid);
            }
        },new Runnable(){
            @Override public void run(){
                callback.runNoReturn(encodeAaid(dftDevAppInfo_AAID));
            }
        });
    }
    //--------------------------------------------------------
    private void getEncodedAAID(final Context context,final PubTool.IMyIInterface<String> callback,final Runnable runnable){
        //用來做只會執行一次的callback呼叫
        final AtomicBoolean noRunAgain=new AtomicBoolean(false);
        // Delivers once: a non-null encoded ID goes to callback, and null runs the fallback
        // runnable.
        final PubTool.IMyIInterface<String> callback2=new PubTool.IMyIInterface<String>(){
            @Override public void runNoReturn(final String aaid){
                PubTool.runPostOnUiNoError("SuperBear",context,new Runnable(){
                    @Override
                    public void run(){
                        if(noRunAgain.get()==false){
                            noRunAgain.set(true);
                            if(aaid!=null){
                                callback.runNoReturn(aaid);
                            }else{
                                runnable.run();
                            }
                        }
                    }
                });
            }
        };
        try{
            // getAdvertisingIdInfo blocks and can't be called on the main thread, so it runs on a
            // daemon thread that doesn't keep the process alive.
            Thread thread = new Thread(){
                @Override
                public void run(){
                    String adMobID=null;
                    AdvertisingIdClient.Info adInfo=null;
                    try{
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch(Exception err){
                        // Any lookup failure is replaced by a SuperBearException, so the
                        // instanceof test is always true here and handleException receives false.
                        try{
                            throw new SuperBearException("AdvertisingIdClient.getAdvertisingIdInfo ERROR!");
                        } catch(Exception err2){
                            PubTool.handleException(err2,!(err2 instanceof SuperBearException));
                            callback2.runNoReturn(null);
                            return;
                        }
                    }
                    //------------------------
                    try{
                        if(adInfo!=null){
                            adInfo.isLimitAdTrackingEnabled();
                            adMobID=adInfo.getId();
                            if(adMobID!=null){
                                // A blank ID counts as missing, so the fallback runnable runs.
                                if(adMobID.trim().length()<=0){adMobID=null;}
                            }
                        }
                        else{throw new SuperBearException("AdvertisingIdClient.Info is null");}
                        //------------------------
                    } catch(Exception err){
                        PubTool.handleException(err,!(err instanceof SuperBearException));
                        adMobID=null;
                    }
                    //------------------------
                    if(adMobID!=null){adMobID=encodeAaid(adMobID);}
                    //------------------------
                    callback2.runNoReturn(adMobID);
                }
            };
            thread.setDaemon(true);// Daemonize the thread.
            thread.start();// Start the thread!
        } catch(Exception err){
            PubTool.handleException("SuperBear",err);
            callback2.runNoReturn(null);
        }
    }
    //--------------------------------------------------------
    private static String encodeAaid(String strAaid){
        // Moves digits 0 to 9 onto letters g to p by adding 55, reverses the text, drops hyphens
        // and lowercases. Example: "a1-2" becomes "ah-i", reversed "i-ha", then "iha".
        StringBuilder sb=new StringBuilder();
        char s[]=strAaid.toCharArray();
        for(char c:s){
            // 48 ~ 57,加上55 = 103 ~ 112
            if(48<=c&&c<=57){
                sb.append((char)(c+55));
            }else{
                sb.append(c);
            }
        }
        sb.reverse();
        strAaid=sb.toString().replace("-","").toLowerCase();
        return strAaid;
    }
    //--------------------------------------------------------
    public static String getOriStdAAID(String encodedAAID){
        StringBuilder sb=new StringBuilder();
        // Reverses the text and moves every character above 'f' back by 55, so g to p return to 0
        // to 9. Example: "iha" reversed is "ahi", giving "a12"; the result has no hyphens, and
        // letters that were uppercase before encoding come back lowercase.
        char s[]=new StringBuilder(encodedAAID).reverse().toString().toCharArray();
        for(char c:s){
            // 103 ~ 112,減掉55，恢復48 ~ 57
            if(c>102){
                sb.append((char)(c-55));
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }
    //--------------------------------------------------------
    private void getServerTime(final Context context,final PubTool.IMyIInterface<Long> callback,final Runnable callbackWhenFail){
        //先用google.com，失敗再用baidu.com
        getServerTime(context,PubDataAccess.getConfig_SERVER_TIME_URL(context,"https://google.com/"),10000,new PubTool.IMyIInterface<Long>(){
            // The first attempt uses the URL that PubDataAccess.getConfig_SERVER_TIME_URL returns
            // for the google.com default, and its time is passed straight through.
            @Override public void runNoReturn(Long wasSuccess){
                callback.runNoReturn(wasSuccess);
            }
        },new Runnable(){
            @Override public void run(){
                // Reached only after the first URL fails; callbackWhenFail runs only if this
                // second attempt also fails.
                getServerTime(context,PubDataAccess.getConfig_SERVER_TIME_URL(context,"https://www.baidu.com/"),10000,new PubTool.IMyIInterface<Long>(){
                    @Override public void runNoReturn(final Long wasSuccess){
                        callback.runNoReturn(wasSuccess);
                    }
                },new Runnable(){
                    @Override public void run(){
                        callbackWhenFail.run();
                    }
                });
            }
        });
    }
    //--------------------------------------------------------
    private void getServerTime(final Context context,final String url,final int timeoutMS,final PubTool.IMyIInterface<Long> callback,final Runnable callbackWhenFail){
        //用來做只會執行一次的callback呼叫
        final AtomicBoolean noRunAgain=new AtomicBoolean(false);
        // A null time runs callbackWhenFail and a non-null time goes to callback, at most once.
        final PubTool.IMyIInterface<Long> callback2=new PubTool.IMyIInterface<Long>(){
            @Override public void runNoReturn(final Long time){
                PubTool.runPostOnUiNoError("SuperBear",context,new Runnable(){
                    @Override public void run(){
                        if(noRunAgain.get()==false){
                            noRunAgain.set(true);
                            if(time!=null){
                                callback.runNoReturn(time);
                            }else{
                                callbackWhenFail.run();
                            }
                        }
                    }
                });
            }
        };
        try{
            //
            Thread thread=new Thread(){
                @Override
                public void run(){
                    Long time=null;
                    URLConnection uc = null;
                    try{
                        URL url2 = new URL(url);
                        uc = url2.openConnection();
                        // Connecting and reading each get their own timeoutMS limit.
                        uc.setConnectTimeout(timeoutMS);
                        uc.setReadTimeout(timeoutMS);
                        uc.connect();
                        // getDate returns the response's Date header in milliseconds; that header
                        // has one-second resolution.
                        time = uc.getDate();
                        Date date=new Date(time);
                    } catch(Exception err){
                        // An IOException, such as a timeout or no network, is handled with false
                        // and other errors with true; time stays null unless getDate returned,
                        // which sends callback2 down the failure path.
                        PubTool.handleException(err,!(err instanceof IOException));
                    } finally {
                        // The connection is closed whether or not the request worked.
                        if (uc instanceof HttpURLConnection) ((HttpURLConnection) uc).disconnect();
                    }
                    callback2.runNoReturn(time);
                }
            };
            thread.setDaemon(true);// Daemonize the thread.
            thread.start();// Start the thread!

        }catch(Exception err){
            PubTool.handleException("SuperBear",err);
            callback2.runNoReturn(null);
        }
    }
    //--------------------------------------------------------
    //純粹設定USER參數
    private static void onAllUser2ParamsSnapshot(final CollectionReference cr,final Map<String,Object> newData,final QuerySnapshot querySnapshot){
        // For each USER document: deletes it if b is more than 8 days before now; otherwise merges
        // newData when param_1 or param_2 is missing, or when they hold exactly one day
        // (86,400,000) and 1.
        try{
            if(querySnapshot.size()>0){
                for(QueryDocumentSnapshot q:querySnapshot){
                    if(q.get(TIME)!=null){
                        Timestamp t=(Timestamp)q.get(TIME);
                        Date tdate=t.toDate();
                        // This cutoff uses the device clock with 8 days, while
                        // clearAllUserAaidTooOldData uses the server time with 14 days.
                        Date remainDate=PubTool.addDaysUsePool(new Date(),-8);
                        if(tdate.getTime()<remainDate.getTime()){
                            //太久以前的，直接刪除
                            cr.document(q.getId()).delete();
                            // Deleted documents skip the parameter writes below.
                            continue;
                        }
                    }
                    //------------------------------
                    //param_1, param_2紀錄ad server資料
                    if(q.get(PARAM_1)==null||q.get(PARAM_2)==null){
                        cr.document(q.getId())
                                .set(newData, SetOptions.merge());
                    }else{
                        if(q.get(PARAM_1)!=null&&q.get(PARAM_2)!=null){
                            // Example: param_1 86,400,000 with param_2 1 is overwritten by
                            // newData, while 86,400,000 with 2 is left as it is.
                            if(((Long)q.get(PARAM_1))==(1000*60*60*24)&&((Long)q.get(PARAM_2))==(1L)){
                                cr.document(q.getId()).set(newData, SetOptions.merge());
                            }
                        }
                    }
                    //------------------------------
                }
            }
        } catch(Exception err){PubTool.handleException("SuperBear",err);}
    }
    //--------------------------------------------------------
    //純粹設定APP參數
    private static void onAllApp2ParamsSnapshot(final CollectionReference cr,final Map<String,Object> newData,final QuerySnapshot querySnapshot){
        // Only fills in missing parameters; unlike the USER version it deletes nothing and never
        // overwrites an existing param_1 and param_2 pair.
        try{
            if(querySnapshot.size()>0){
                for(QueryDocumentSnapshot q:querySnapshot){
                    //------------------------------
                    //param_1, param_2紀錄ad server資料
                    if(q.get(PARAM_1)==null||q.get(PARAM_2)==null){
                        cr.document(q.getId())
                                .set(newData, SetOptions.merge());
                    }
                    //------------------------------
                }
            }
        } catch(Exception err){PubTool.handleException("SuperBear",err);}
    }
    //--------------------------------------------------------
    private void setAllApp2Params(){}
    //--------------------------------------------------------
    private void setAllUser2Params(){}
    //--------------------------------------------------------
}
