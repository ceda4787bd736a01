/*
 * Declares the view contract, letting a view receive its presenter of type T.
 */
package com.TalnoVex.FiiRichHumanLogistics;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
