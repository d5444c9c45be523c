/*
 * Implements the reporting presenter, holding the view but adding no behaviour.
 */
package com.fenlevan.scorpionapp.ui.reporting.reporting

class ReportingPresenter(private val view: ReportingContract.View) : ReportingContract.Presenter
