package com.drabeza.carrierbilling.presentation.base;

/**
 * What every screen and presenter of the SDK shares.
 */
public interface BaseContract {

    interface BaseView {
        void showLoading();

        void hideLoading();
    }

    interface BasePresenter {
        void attachView(BaseView view);

        void detachView();
    }
}
