/*
 * Declares the server's endpoints for Retrofit, which builds the implementation from these
 * annotations. Each method returns a Call that the caller runs with enqueue or execute. Paths have
 * no leading slash, so they resolve relative to ApiUtils' base address. Login, settings and
 * support are the only calls that take no key.
 */
package com.project.verbosetech.bustracker.network;

import com.project.verbosetech.bustracker.model.BaseListModel;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.model.GuardianUpdateRequest;
import com.project.verbosetech.bustracker.model.LoginResponse;
import com.project.verbosetech.bustracker.model.SettingResponse;
import com.project.verbosetech.bustracker.model.Student;
import com.project.verbosetech.bustracker.model.StudentLog;
import com.project.verbosetech.bustracker.model.SupportRequest;
import com.project.verbosetech.bustracker.model.SupportResponse;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's calls. The key is the stored "tpapi key"; a null key sends no header.
 */
public interface BusService {

    @POST("api/login")
    Call<LoginResponse> login(@Body HashMap<String, String> mobileNumber);

    @GET("api/settings")
    Call<SettingResponse> settings();

    @GET("api/students")
    Call<ArrayList<Student>> students(@Header("Authorization") String key);

    @PUT("api/students/{id}")
    Call<Student> updateStudent(@Header("Authorization") String key, @Path("id") Integer id, @Body HashMap<String, String> fields);

    @GET("api/students/{id}/logs")
    Call<BaseListModel<StudentLog>> logs(@Header("Authorization") String key, @Path("id") Integer studentId, @Query("date") String date);

    @GET("api/notifications")
    Call<BaseListModel<StudentLog>> notifications(@Header("Authorization") String key, @Query("page") int page);

    @GET("api/guardians")
    Call<Guardian> guardians(@Header("Authorization") String key);

    @DELETE("api/guardians/{id}")
    Call<Guardian> deleteGuardian(@Header("Authorization") String key, @Path("id") Integer id);

    @PUT("api/guardians")
    Call<Guardian> updateGuardian(@Header("Authorization") String key, @Body GuardianUpdateRequest request);

    @POST("api/support")
    Call<SupportResponse> support(@Body SupportRequest request);
}
