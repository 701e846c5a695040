/*
 * Declares the install-event operations: insert returning an id, delete, and lookup by package
 * name.
 */
package app.db.install;

import androidx.room.Dao;

import com.rj.adsdk.database.install.AdInstallEvent;

@Dao
public interface InstallDao {

    long insertInstallEvent(AdInstallEvent event);

    void delete(AdInstallEvent event);

    AdInstallEvent findByPackageName(String packageName);
}
