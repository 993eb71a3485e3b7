/*
 * Retrofit asks this factory for each service method's adapter. It takes the adapter
 * RxJava2CallAdapterFactory would build and wraps it, so the call and the response type pass
 * through unchanged while error signals are converted.
 */
package co.classplus.app.data.network.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Wraps Retrofit's RxJava 2 adapter so that every failed call ends as a RetrofitException.
 */
public final class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.create();

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<?, ?> wrapped = original.get(returnType, annotations, retrofit);
        // Null tells Retrofit this factory cannot handle the return type, so Retrofit tries its
        // next registered factory.
        return wrapped == null ? null : new RxCallAdapterWrapper<>(wrapped);
    }

    private static final class RxCallAdapterWrapper<R> implements CallAdapter<R, Object> {

        private final CallAdapter<R, ?> wrapped;

        RxCallAdapterWrapper(CallAdapter<R, ?> wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public Object adapt(Call<R> call) {
            // onErrorResumeNext swaps a failing stream for one that errors with the result of
            // RetrofitException.from instead of the raw throwable.
            return ((Observable<?>) wrapped.adapt(call)).onErrorResumeNext(
                    (Throwable throwable) -> Observable.error(RetrofitException.from(throwable)));
        }
    }
}
