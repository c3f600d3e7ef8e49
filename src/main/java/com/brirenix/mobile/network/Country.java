package com.brirenix.mobile.network;

/**
 * Element of all_country. Only named by ApiService.getCountries.
 */
public class Country {
}
