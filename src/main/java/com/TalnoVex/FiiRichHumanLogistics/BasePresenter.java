/*
 * Declares the presenter contract, whose single method start() begins its work.
 */
package com.TalnoVex.FiiRichHumanLogistics;

public interface BasePresenter {

    void start();

}
