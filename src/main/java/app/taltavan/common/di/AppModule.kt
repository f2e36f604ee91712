/*
 * Hilt singleton bindings. The ApiService is RetrofitInstance's cached instance, so injected and
 * direct callers share one client. LocalDB is one Room database, named local_db, that holds the
 * countries table.
 */
package app.taltavan.common.di

import android.content.Context
import androidx.room.Room
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.service.RetrofitInstance
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideApiService(@ApplicationContext context: Context): ApiService = RetrofitInstance.getLoginService(context)

    @Provides
    @Singleton
    fun provideLocalDB(@ApplicationContext context: Context): LocalDB =
        Room.databaseBuilder(context, LocalDB::class.java, "local_db").build()
}
