package com.rentador.android.ui.screens.admin

// Default content type for items(): every entry has a null content type
object DefaultContentType : Function1<Any?, Nothing?> {
	/**
	 * Returns null for every entry, so all items share one content type.
	 */
	override fun invoke(value: Any?): Nothing? = null
}
