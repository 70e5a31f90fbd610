/*
 * Binds app-wide singletons in Hilt's SingletonComponent: one Volley RequestQueue built from the
 * application context, which in turn feeds a single MainRepository and a single UserRepository.
 * The nested entry point and getUserRepository let code that Hilt does not inject reach that same
 * UserRepository singleton through a Context.
 */
package com.callavia.android.di

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.callavia.android.mainactivity.repository.MainRepository
import com.callavia.android.mainactivity.repository.MainRepositoryImpl
import com.callavia.android.user.UserRepository
import com.callavia.android.user.UserRepositoryImpl
import dagger.Module
import dagger.Provides
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@InstallIn(SingletonComponent::class)
@Module
object AppModule {

    @Provides
    @Singleton
    fun provideRequestQueue(@ApplicationContext context: Context): RequestQueue {
        // Uses the application context so the queue outlives any Activity that asks for it.
        return Volley.newRequestQueue(context)
    }

    @Provides
    @Singleton
    fun provideMainRepository(requestQueue: RequestQueue): MainRepository{
        return MainRepositoryImpl(requestQueue)
    }


    @Provides
    @Singleton
    fun provideUserRepository(requestQueue: RequestQueue): UserRepository{
        return UserRepositoryImpl(requestQueue)
    }




    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface MyEntryPoint {
        fun provideUserRepository(): UserRepository
    }

// You can now use the generated Hilt component outside of an Activity or Fragment
    fun getUserRepository(context: Context): UserRepository {
        // Any Context may be passed, because the component is looked up through its application.
        val hiltEntryPoint =
            EntryPointAccessors.fromApplication(context, MyEntryPoint::class.java)
        return hiltEntryPoint.provideUserRepository()
    }


}
