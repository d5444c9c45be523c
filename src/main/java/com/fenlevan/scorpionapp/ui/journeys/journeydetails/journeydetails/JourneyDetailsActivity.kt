/*
 * Shows one journey on a map, with two detail cards layered over it. onCreate reads the required
 * "journey" extra and hands it to a presenter. Once the map fragment reports ready, map clicks and
 * the show-details button are forwarded to the presenter, which drives this activity back through
 * the View methods. Only one card is shown at a time, and the show-details button is visible only
 * while both cards are hidden. The map field is first looked up in onCreate and then replaced by
 * the instance passed to onMapReady.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

import android.os.Bundle
import android.os.Handler
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.JourneyDetailsCardFragment
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.JourneyDetailsPositionCardFragment
import com.fenlevan.scorpionapp.ui.map.CustomMapFragment
import com.fenlevan.scorpionapp.ui.map.MapItem
import com.fenlevan.scorpionapp.ui.util.views.SelectableFloatingButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.fadeIn
import com.melratec.utils.fadeOut
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView

class JourneyDetailsActivity : BaseActivity(),
	CustomMapFragment.OnMapReadyListener,
	JourneyDetailsContract.View {

	private lateinit var presenter: JourneyDetailsContract.Presenter
	private lateinit var map: CustomMapFragment
	private lateinit var journeyDetailsCard: JourneyDetailsCardFragment
	private lateinit var journeyDetailsPositionCard: JourneyDetailsPositionCardFragment
	private var loadingView: LoadingView? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.journey_details)
		loadingView = LoadingView(this)
		// Throws if the extra is missing, so the screen cannot start without journey data.
		val data = intent.getParcelableExtra<JourneyDetailsData>("journey")!!
		presenter = JourneyDetailsPresenter(this, data)
		map = supportFragmentManager.findFragmentById(R.id.map) as CustomMapFragment
		// Clustering is switched off here, before any items are drawn.
		map.clustering = false
	}

	override fun toolbar(): CustomToolbar {
		val backButton = BackToolbarButton(this)
		return CustomToolbar(this, getString(R.string.journeys_details), backButton)
	}

	override fun onMapReady(customMapFragment: CustomMapFragment) {
		map = customMapFragment
		presenter.mapReady()
		// A null item means empty map was tapped, so the camera is reset and the presenter is
		// told. Otherwise the tapped item goes to the presenter.
		map.setOnItemClickListener {
			if (it != null) {
				presenter.itemPressed(it)
			} else {
				map.resetCamera()
				presenter.mapPressed()
			}
		}
		findViewById<SelectableFloatingButton>(R.id.showDetails).setOnClickListener { presenter.showDetailsPressed() }
	}

	override fun onBackPressed() {
		super.onBackPressed()
		finish()
	}

	/**
	 * This must run before any card method below, because the card fields are lateinit and throw
	 * if read while unset. Both cards start hidden, which also shows the show-details button.
	 */
	override fun initFragments() {
		journeyDetailsCard = supportFragmentManager.findFragmentById(R.id.journey_details_card) as JourneyDetailsCardFragment
		journeyDetailsPositionCard = supportFragmentManager.findFragmentById(R.id.journey_details_position_card) as JourneyDetailsPositionCardFragment
		hideCards()
	}

	override fun drawItems(items: List<PositionMapItem>) {
		// Each item is converted by passing this activity, and the map receives the whole
		// converted list in one call.
		map.showItems(items.map { it.getMapItem(this) })
	}

	override fun moveToShowAllItems() {
		// The fit runs 500 ms later on a new Handler, so work already queued on this thread, such
		// as drawing items, happens first.
		Handler().postDelayed({ map.moveToShowAllItems() }, 500)
	}

	override fun showPositionCard(vehiclePosition: VehiclePosition, registration: String) {
		// The card fades in before setPosition fills it. The journey card and the button are
		// hidden, so only this card stays visible.
		journeyDetailsPositionCard.fadeIn()
		journeyDetailsPositionCard.setPosition(vehiclePosition, registration)
		journeyDetailsCard.fadeOut()
		findViewById<SelectableFloatingButton>(R.id.showDetails).hide()
	}

	override fun showJourneyDetailsCard(journey: Journey) {
		journeyDetailsCard.setJourney(journey)
		journeyDetailsCard.fadeIn()
		journeyDetailsPositionCard.fadeOut()
		findViewById<SelectableFloatingButton>(R.id.showDetails).hide()
	}

	override fun hideCards() {
		journeyDetailsPositionCard.fadeOut()
		journeyDetailsCard.fadeOut()
		findViewById<SelectableFloatingButton>(R.id.showDetails).show()
	}

	override fun moveToItem(item: MapItem, zoom: Float) {
		// A zero delay still posts the move, so it runs after the current message finishes rather
		// than immediately.
		Handler().postDelayed({ map.moveCamera(item.lat, item.lng, zoom) }, 0)
	}

	override fun getZoomLevel(): Float {
		return map.getZoomLevel()
	}

	override fun showLoading() {
		loadingView?.show()
	}

	override fun hideLoading() {
		loadingView?.hide()
	}

	override fun showErrorRetrievingJourney() {
		DropdownToast.show(2, R.string.journeys_error)
	}
}
