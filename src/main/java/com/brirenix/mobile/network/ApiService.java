/*
 * Declares the Retrofit calls for login, configuration, home rows, favorites, live channels, movie
 * and series pages, genres, search, details, user and subscription lookups, countries and the
 * current EPG. Each method returns a Call that the caller must execute or enqueue, and query
 * values are added to the path, which is resolved against the base URL.
 */
package com.brirenix.mobile.network;

import androidx.annotation.Keep;

import com.brirenix.mobile.models.Genre;
import com.brirenix.mobile.models.HomeContent;
import com.brirenix.mobile.models.Movie;
import com.brirenix.mobile.models.MovieSingleDetails;
import com.brirenix.mobile.models.User;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@Keep
public interface ApiService {
    
    @POST("login")
    @FormUrlEncoded
    Call<User> login(@Field("email") String email, @Field("password") String password);
    
    @GET("config")
    Call<Configuration> getConfiguration();
    
    @GET("home_content")
    Call<List<HomeContent>> getHomeContent(@Query("user_id") String userId);
    
    @GET("favorite")
    Call<List<Movie>> getFavorites(@Query("user_id") String userId);
    
    @POST("favorite")
    Call<FavoriteResponse> addFavorite(@Body Map<String, String> body);
    
    @GET("all_tv_channel_by_category")
    Call<List<LiveTVCategory>> getLiveTVChannels();
    
    @GET("tvseries")
    Call<List<Movie>> getTVSeries(@Query("page") int page);
    
    @GET("movies")
    Call<List<Movie>> getMovies(@Query("page") int page);
    
    @GET("all_genre")
    Call<List<Genre>> getGenres();
    
    @GET("content_by_genre_id")
    Call<List<Movie>> getMoviesByGenre(@Query("id") String genreId, @Query("page") int page);
    
    @GET("search")
    Call<SearchResponse> search(@Query("q") String query, @Query("type") String type);
    
    @GET("single_details")
    Call<MovieSingleDetails> getSingleDetail(@Query("type") String type, @Query("id") String id);
    
    @GET("user_details_by_email")
    Call<UserDetailsResponse> getUserDetailsByEmail(@Query("email") String email);
    
    @GET("check_user_subscription_status")
    Call<SubscriptionStatus> checkSubscriptionStatus(@Query("user_id") String userId);
    
    @GET("all_country")
    Call<List<Country>> getCountries();

    /**
     * Rows come back as untyped nested arrays, and with Gson any JSON numbers inside land as
     * Double; EpgApiService maps the same path to EpgNowItem objects instead.
     */
    @GET("epg/now")
    Call<List<List<Object>>> getEpgNow(@Query("mode") String mode);
}
