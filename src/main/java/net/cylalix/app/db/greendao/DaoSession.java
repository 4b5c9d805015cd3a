/*
 * Holds one DAO per entity, DownloadInfo and ResourcesBean, each built on its own copy of the
 * shared DAO configuration. The constructor clones each config, gives the clone an identity scope
 * of the requested type, creates the DAO over it and registers it under its entity class so the
 * base session's generic calls can find it. clear empties both identity scopes, so later reads go
 * to the database instead of returning cached entities.
 */
package net.cylalix.app.db.greendao;

import java.util.Map;

import net.cylalix.app.db.DownloadInfo;
import net.cylalix.app.upload.ResourcesBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DownloadInfoDao downloadInfoDao;
    private final ResourcesBeanDao resourcesBeanDao;

    private final DaoConfig downloadInfoDaoConfig;
    private final DaoConfig resourcesBeanDaoConfig;
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same config map, and a map without the entry fails here before any DAO exists.
        downloadInfoDaoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        downloadInfoDaoConfig.initIdentityScope(type);

        resourcesBeanDaoConfig = daoConfigMap.get(ResourcesBeanDao.class).clone();
        resourcesBeanDaoConfig.initIdentityScope(type);

        downloadInfoDao = new DownloadInfoDao(downloadInfoDaoConfig, this);
        resourcesBeanDao = new ResourcesBeanDao(resourcesBeanDaoConfig, this);

        registerDao(DownloadInfo.class, downloadInfoDao);
        registerDao(ResourcesBean.class, resourcesBeanDao);
    }

    public void clear() {
        downloadInfoDaoConfig.clearIdentityScope();
        resourcesBeanDaoConfig.clearIdentityScope();
    }

    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

    public ResourcesBeanDao getResourcesBeanDao() {
        return resourcesBeanDao;
    }

}
