package com.rentador.android.data.model

/**
 * The store plan the subscription is on; the app reads none of its fields.
 */
class StoreBillingPlan
