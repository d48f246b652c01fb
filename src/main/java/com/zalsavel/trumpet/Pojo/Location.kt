/*
 * Turns JSON location data into a tree in which countries hold states and states hold cities, and
 * answers id lookups on that tree. Both companion build functions create one Location, fill its
 * countries list in input order and return it. The list-based build also puts a placeholder entry
 * with id "0" in front. The position and list helpers search by id, ignoring case, and fall back
 * to index 0 or an empty list when nothing matches.
 */
package com.zalsavel.trumpet.Pojo

import org.json.JSONArray
import org.json.JSONObject

class Location {

    /**
     * Filled only by the build functions, in the order of the input array; a plain Location()
     * starts with an empty list.
     */
    lateinit var countries:ArrayList<Country>

    init {
        countries = ArrayList()

    }

    /**
     * Inner classes need a Location instance, hence location.Country() in build.
     */
    inner class Country{
        lateinit var country_id:String
        lateinit var country_name:String
        lateinit var states:ArrayList<State>

        init {
            country_id = ""
            country_name = ""
            states = ArrayList()

        }
    }
    inner class State{
        lateinit var state_id:String
        lateinit var state_name:String
        lateinit var cities:ArrayList<City>

        init {
            state_id = ""
            state_name = ""
            cities = ArrayList()
        }
    }

    inner class City{
        lateinit var city_id:String
        lateinit var city_name:String

        init {
            city_id = ""
            city_name = ""
        }
    }

    companion object {

        /**
         * Every country must carry a "states" array and every state a "cities" array, and each id
         * and name must be present; otherwise getJSONArray or getString throws JSONException. An
         * empty input array gives a Location with no countries.
         */
        fun build(jsonArray: JSONArray): Location {
            val location = Location()

            //Countries
            for (i in 0 until jsonArray.length()){
                val country = location.Country()
                country.country_id = jsonArray.getJSONObject(i).getString("country_id")
                country.country_name = jsonArray.getJSONObject(i).getString("country_name")

                //states
                val states = jsonArray.getJSONObject(i).getJSONArray("states")
                for (j in 0 until states.length()){
                    val state = location.State()
                    state.state_id = states.getJSONObject(j).getString("state_id")
                    state.state_name = states.getJSONObject(j).getString("state_name")

                    //cities
                    val cities = states.getJSONObject(j).getJSONArray("cities")
                    for (k in 0 until cities.length()){
                        val city = location.City()
                        city.city_id = cities.getJSONObject(k).getString("city_id")
                        city.city_name = cities.getJSONObject(k).getString("city_name")
                        state.cities.add(city)
                    }
                    country.states.add(state)
                }
                location.countries.add(country)
            }
            return location
        }

        /**
         * Each element is cast to JSONObject, so any other element type throws ClassCastException.
         * A country without "states" is kept with no states, because optJSONArray returns null
         * here, but a state without "cities" still throws.
         */
        fun build(arraylist: ArrayList<*>): Location {
            val location = Location()

            //Countries
            for (i in 0 until arraylist.size){
                val country = location.Country()
                country.country_id = (arraylist[i] as JSONObject).getString("country_id")
                country.country_name = (arraylist[i] as JSONObject).getString("country_name")

                //states
                val states = (arraylist[i] as JSONObject).optJSONArray("states")
                if (states != null){
                    for (j in 0 until states.length()){
                        val state = location.State()
                        state.state_id = states.getJSONObject(j).getString("state_id")
                        state.state_name = states.getJSONObject(j).getString("state_name")

                        //cities
                        val cities = states.getJSONObject(j).getJSONArray("cities")
                        for (k in 0 until cities.length()){
                            val city = location.City()
                            city.city_id = cities.getJSONObject(k).getString("city_id")
                            city.city_name = cities.getJSONObject(k).getString("city_name")
                            state.cities.add(city)
                        }
                        country.states.add(state)
                    }
                }

                location.countries.add(country)
            }

            // The placeholder is inserted at index 0 after parsing, so every real country moves
            // down by one: with two parsed countries, the first one ends up at index 1. Its single
            // state and city are placeholders too, while real countries get no placeholder state.
            val opt_country = location.Country()
            opt_country.country_id = "0"
            opt_country.country_name = "Select Country"
            val opt_state = location.State()
            opt_state.state_id = "0"
            opt_state.state_name = "Select State"
            val opt_city = location.City()
            opt_city.city_id = "0"
            opt_city.city_name = "Select City"
            opt_state.cities.add(0, opt_city)
            opt_country.states.add(opt_state)
            location.countries.add(0, opt_country)

            return location
        }

        /**
         * A Location is created only because State is an inner class and needs an outer instance;
         * the returned State is not added to any list.
         */
        fun buildState(state_id:String, state_name:String): Location.State {
            val location = Location()
            val state = location.State()
            state.state_id = state_id
            state.state_name = state_name
            return state
        }

    }


     /**
      * Returns the index of the first id match, ignoring case. For ids ["0","IN","US"], "us" gives
      * 2 and "xx" gives 0, the same as a match on the first entry.
      */
     fun countryPos(country_id:String): Int {
        for (country in countries){
            if(country.country_id.equals(country_id, true)){
                return countries.indexOf(country)
            }
        }
        return 0
    }

    /**
     * Searches only the given country's states, not this Location's countries; no match gives 0.
     */
    fun statePos(state_id: String, country: Country): Int {
        for (state in country.states){
            if (state.state_id.equals(state_id, true)){
                return country.states.indexOf(state)
            }
        }
        return 0
    }

    /**
     * Searches only the given state's cities; no match gives 0.
     */
    fun cityPos(city_id: String, state: State): Int {
        for (city in state.cities){
            if (city.city_id.equals(city_id, true)){
                return state.cities.indexOf(city)
            }
        }
        return 0
    }


    /**
     * Returns the matching country's own states list rather than a copy, so it reflects later
     * changes; no match gives an empty list.
     */
    fun listofStates(country_id: String):List<State>
    {
        for (country in countries){
            if (country.country_id.equals(country_id, true)){
                return country.states
            }
        }
        return listOf()
    }


    /**
     * The state is looked up only inside the country found by country_id, so a state id that
     * belongs to another country gives an empty list.
     */
    fun listofCity(stateid: String, country_id: String): List<City>
    {
        val states = listofStates(country_id)
        for (state in states){
            if (state.state_id.equals(stateid, true)){
                return state.cities
            }
        }
        return listOf()
    }


}
