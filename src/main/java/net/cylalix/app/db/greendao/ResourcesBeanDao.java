/*
 * Maps ResourcesBean objects to rows of the RESOURCES SQLite table for greenDAO, and maps rows
 * back to objects. createTable and dropTable manage the schema. The AbstractDao base class then
 * calls bindValues to fill insert and update statements, readEntity and readKey to turn cursor
 * rows into objects, and updateKeyAfterInsert to copy a new row id onto the object. One column
 * order ties all of this together: a field with Property ordinal n is table column n, statement
 * slot n+1, and cursor index offset+n. The two list fields pass through their own StringConverter
 * on the way in and on the way out.
 */
package net.cylalix.app.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import net.cylalix.app.db.StringConverter;
import net.cylalix.app.upload.ResourcesBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long type argument is the primary key type and matches the nullable id field; a null id is
 * left unbound on insert so that SQLite assigns one.
 */
public class ResourcesBeanDao extends AbstractDao<ResourcesBean, Long> {

    /**
     * Table name used by greenDAO's generated SQL; createTable, dropTable and the index definition
     * repeat the same name as a quoted literal, so a rename must change all of them.
     */
    public static final String TABLENAME = "RESOURCES";

    /**
     * Properties of entity ResourcesBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal must equal the column's position in createTable and the cursor offset
         * readEntity uses. Id is the only key property and lives in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive-typed properties such as this int map to NOT NULL columns, so readEntity reads
         * them without an isNull check and a database NULL can never reach a primitive field.
         */
        public final static Property ResourceType = new Property(1, int.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property SubType = new Property(2, int.class, "subType", false, "SUB_TYPE");
        public final static Property ContentId = new Property(3, String.class, "contentId", false, "CONTENT_ID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property ResSource = new Property(5, String.class, "resSource", false, "RES_SOURCE");
        /**
         * Creation time is held as plain text, so ordering on this column compares strings, not
         * times.
         */
        public final static Property CreateTime = new Property(6, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property ResId = new Property(8, String.class, "resId", false, "RES_ID");
        public final static Property DirName = new Property(9, String.class, "dirName", false, "DIR_NAME");
        public final static Property UserId = new Property(10, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(11, String.class, "userName", false, "USER_NAME");
        public final static Property Format = new Property(12, String.class, "format", false, "FORMAT");
        public final static Property Type = new Property(13, String.class, "type", false, "TYPE");
        public final static Property FileExt = new Property(14, String.class, "fileExt", false, "FILE_EXT");
        /**
         * The long file length is also a NOT NULL column; bindValues always binds it, and a length
         * that was never set goes in as 0 because the field is primitive.
         */
        public final static Property FileLength = new Property(15, long.class, "fileLength", false, "FILE_LENGTH");
        public final static Property CreatorName = new Property(16, String.class, "creatorName", false, "CREATOR_NAME");
        public final static Property FileMd5 = new Property(17, String.class, "fileMd5", false, "FILE_MD5");
        public final static Property Fid = new Property(18, String.class, "fid", false, "FID");
        public final static Property DirId = new Property(19, String.class, "dirId", false, "DIR_ID");
        public final static Property GroupId = new Property(20, String.class, "groupId", false, "GROUP_ID");
        public final static Property SoruceUrl = new Property(21, String.class, "soruceUrl", false, "SORUCE_URL");
        /**
         * Typed String because the column holds the converted text form of the entity's
         * List<String>, not the list itself; a query on this property compares against that text.
         */
        public final static Property TagNameList = new Property(22, String.class, "tagNameList", false, "TAG_NAME_LIST");
        public final static Property TagIdList = new Property(23, String.class, "tagIdList", false, "TAG_ID_LIST");
        /**
         * IsFolder is text, not boolean, so it is bound and read as a plain string, with none of
         * the 1/0 conversion that IsFirstFile gets.
         */
        public final static Property IsFolder = new Property(24, String.class, "isFolder", false, "IS_FOLDER");
        public final static Property ParentId = new Property(25, String.class, "parentId", false, "PARENT_ID");
        public final static Property PrevUrl = new Property(26, String.class, "prevUrl", false, "PREV_URL");
        public final static Property DownUrl = new Property(27, String.class, "downUrl", false, "DOWN_URL");
        public final static Property PlayUrl = new Property(28, String.class, "playUrl", false, "PLAY_URL");
        public final static Property Html4Path = new Property(29, String.class, "html4Path", false, "HTML4_PATH");
        public final static Property ThumbnailUrl = new Property(30, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property ChapterId = new Property(31, String.class, "chapterId", false, "CHAPTER_ID");
        public final static Property ChapterName = new Property(32, String.class, "chapterName", false, "CHAPTER_NAME");
        public final static Property ResPreviewUrlPhone = new Property(33, String.class, "resPreviewUrlPhone", false, "RES_PREVIEW_URL_PHONE");
        public final static Property PlatformCode = new Property(34, String.class, "platformCode", false, "PLATFORM_CODE");
        public final static Property ProductCode = new Property(35, String.class, "productCode", false, "PRODUCT_CODE");
        public final static Property ProductName = new Property(36, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property OrgId = new Property(37, String.class, "orgId", false, "ORG_ID");
        public final static Property CourseId = new Property(38, String.class, "courseId", false, "COURSE_ID");
        /**
         * This is the last ordinal, 39, so the table has 40 columns and each statement has 40 bind
         * slots; a new property would take ordinal 40, statement slot 41 and cursor offset 40.
         */
        public final static Property IsFirstFile = new Property(39, boolean.class, "isFirstFile", false, "IS_FIRST_FILE");
    }

    /**
     * Converts tagNameList between List<String> and the TEXT stored in TAG_NAME_LIST; both
     * bindValues overloads and both readEntity methods use it.
     */
    private final StringConverter tagNameListConverter = new StringConverter();
    /**
     * A separate converter for tagIdList, used the same way for TAG_ID_LIST.
     */
    private final StringConverter tagIdListConverter = new StringConverter();

    /**
     * Passes the config, which carries the table and column metadata, to the base class without a
     * session.
     */
    public ResourcesBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant that also hands the owning DaoSession to the base class.
     */
    public ResourcesBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the same prefix guards both the table and the index, so calling
        // this on a database that already has them does nothing instead of failing; for example,
        // true yields CREATE TABLE IF NOT EXISTS "RESOURCES" (...).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the ordinals. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a
        // NULL id on insert gets a fresh row id. The four primitive fields are NOT NULL, and every
        // other column is nullable TEXT. The index on CONTENT_ID supports lookups by content id.
        db.execSQL("CREATE TABLE " + constraint + "\"RESOURCES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RESOURCE_TYPE\" INTEGER NOT NULL ," + // 1: resourceType
                "\"SUB_TYPE\" INTEGER NOT NULL ," + // 2: subType
                "\"CONTENT_ID\" TEXT," + // 3: contentId
                "\"TITLE\" TEXT," + // 4: title
                "\"RES_SOURCE\" TEXT," + // 5: resSource
                "\"CREATE_TIME\" TEXT," + // 6: createTime
                "\"URL\" TEXT," + // 7: url
                "\"RES_ID\" TEXT," + // 8: resId
                "\"DIR_NAME\" TEXT," + // 9: dirName
                "\"USER_ID\" TEXT," + // 10: userId
                "\"USER_NAME\" TEXT," + // 11: userName
                "\"FORMAT\" TEXT," + // 12: format
                "\"TYPE\" TEXT," + // 13: type
                "\"FILE_EXT\" TEXT," + // 14: fileExt
                "\"FILE_LENGTH\" INTEGER NOT NULL ," + // 15: fileLength
                "\"CREATOR_NAME\" TEXT," + // 16: creatorName
                "\"FILE_MD5\" TEXT," + // 17: fileMd5
                "\"FID\" TEXT," + // 18: fid
                "\"DIR_ID\" TEXT," + // 19: dirId
                "\"GROUP_ID\" TEXT," + // 20: groupId
                "\"SORUCE_URL\" TEXT," + // 21: soruceUrl
                "\"TAG_NAME_LIST\" TEXT," + // 22: tagNameList
                "\"TAG_ID_LIST\" TEXT," + // 23: tagIdList
                "\"IS_FOLDER\" TEXT," + // 24: isFolder
                "\"PARENT_ID\" TEXT," + // 25: parentId
                "\"PREV_URL\" TEXT," + // 26: prevUrl
                "\"DOWN_URL\" TEXT," + // 27: downUrl
                "\"PLAY_URL\" TEXT," + // 28: playUrl
                "\"HTML4_PATH\" TEXT," + // 29: html4Path
                "\"THUMBNAIL_URL\" TEXT," + // 30: thumbnailUrl
                "\"CHAPTER_ID\" TEXT," + // 31: chapterId
                "\"CHAPTER_NAME\" TEXT," + // 32: chapterName
                "\"RES_PREVIEW_URL_PHONE\" TEXT," + // 33: resPreviewUrlPhone
                "\"PLATFORM_CODE\" TEXT," + // 34: platformCode
                "\"PRODUCT_CODE\" TEXT," + // 35: productCode
                "\"PRODUCT_NAME\" TEXT," + // 36: productName
                "\"ORG_ID\" TEXT," + // 37: orgId
                "\"COURSE_ID\" TEXT," + // 38: courseId
                "\"IS_FIRST_FILE\" INTEGER NOT NULL );"); // 39: isFirstFile
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_RESOURCES_CONTENT_ID ON \"RESOURCES\"" +
                " (\"CONTENT_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw; with true
        // the call is silent. SQLite drops the CONTENT_ID index together with its table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESOURCES\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from one entity. Slot numbers are the Property ordinal
     * plus one because SQLite binding is 1-based; for example, contentId (ordinal 3) goes to slot
     * 4.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ResourcesBean entity) {
        // Clears values left by the previous entity bound to this reused statement. The null
        // checks below skip binding, so without this a null field would keep the earlier entity's
        // value instead of being written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound and so is NULL, which makes SQLite pick the next AUTOINCREMENT
        // row id; updateKeyAfterInsert then copies that id back onto the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int values are widened to long for bindLong and are always bound, matching their NOT
        // NULL columns.
        stmt.bindLong(2, entity.getResourceType());
        stmt.bindLong(3, entity.getSubType());
 
        // Each nullable TEXT field follows this pattern: it is bound only when non-null, so its
        // cleared slot stays NULL. An empty string is still bound and is stored as empty text, not
        // NULL.
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(4, contentId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String resSource = entity.getResSource();
        if (resSource != null) {
            stmt.bindString(6, resSource);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
 
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(9, resId);
        }
 
        String dirName = entity.getDirName();
        if (dirName != null) {
            stmt.bindString(10, dirName);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(11, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(12, userName);
        }
 
        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(13, format);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(14, type);
        }
 
        String fileExt = entity.getFileExt();
        if (fileExt != null) {
            stmt.bindString(15, fileExt);
        }
        // Bound without a check because the long field cannot be null.
        stmt.bindLong(16, entity.getFileLength());
 
        String creatorName = entity.getCreatorName();
        if (creatorName != null) {
            stmt.bindString(17, creatorName);
        }
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(18, fileMd5);
        }
 
        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(19, fid);
        }
 
        String dirId = entity.getDirId();
        if (dirId != null) {
            stmt.bindString(20, dirId);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(21, groupId);
        }
 
        String soruceUrl = entity.getSoruceUrl();
        if (soruceUrl != null) {
            stmt.bindString(22, soruceUrl);
        }
 
        // The list is converted to text only when present. A null list leaves slot 23 NULL, which
        // readEntity turns back into a null list without calling the converter.
        List<String> tagNameList = entity.getTagNameList();
        if (tagNameList != null) {
            stmt.bindString(23, tagNameListConverter.convertToDatabaseValue(tagNameList));
        }
 
        List<String> tagIdList = entity.getTagIdList();
        if (tagIdList != null) {
            stmt.bindString(24, tagIdListConverter.convertToDatabaseValue(tagIdList));
        }
 
        String isFolder = entity.getIsFolder();
        if (isFolder != null) {
            stmt.bindString(25, isFolder);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(26, parentId);
        }
 
        String prevUrl = entity.getPrevUrl();
        if (prevUrl != null) {
            stmt.bindString(27, prevUrl);
        }
 
        String downUrl = entity.getDownUrl();
        if (downUrl != null) {
            stmt.bindString(28, downUrl);
        }
 
        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(29, playUrl);
        }
 
        String html4Path = entity.getHtml4Path();
        if (html4Path != null) {
            stmt.bindString(30, html4Path);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(31, thumbnailUrl);
        }
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(32, chapterId);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(33, chapterName);
        }
 
        String resPreviewUrlPhone = entity.getResPreviewUrlPhone();
        if (resPreviewUrlPhone != null) {
            stmt.bindString(34, resPreviewUrlPhone);
        }
 
        String platformCode = entity.getPlatformCode();
        if (platformCode != null) {
            stmt.bindString(35, platformCode);
        }
 
        String productCode = entity.getProductCode();
        if (productCode != null) {
            stmt.bindString(36, productCode);
        }
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(37, productName);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(38, orgId);
        }
 
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(39, courseId);
        }
        // The boolean is stored as 1 or 0 in the INTEGER column; readEntity treats any non-zero
        // value as true.
        stmt.bindLong(40, entity.getIsFirstFile() ? 1L: 0L);
    }

    /**
     * Same binding as the DatabaseStatement overload, but on Android's SQLiteStatement type. The
     * base class calls whichever overload matches the statement it holds, so any change to slots
     * or conversions must be made in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ResourcesBean entity) {
        // Needed for the same reason as in the other overload: fields skipped as null must not
        // keep values from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getResourceType());
        stmt.bindLong(3, entity.getSubType());
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(4, contentId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String resSource = entity.getResSource();
        if (resSource != null) {
            stmt.bindString(6, resSource);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
 
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(9, resId);
        }
 
        String dirName = entity.getDirName();
        if (dirName != null) {
            stmt.bindString(10, dirName);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(11, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(12, userName);
        }
 
        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(13, format);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(14, type);
        }
 
        String fileExt = entity.getFileExt();
        if (fileExt != null) {
            stmt.bindString(15, fileExt);
        }
        stmt.bindLong(16, entity.getFileLength());
 
        String creatorName = entity.getCreatorName();
        if (creatorName != null) {
            stmt.bindString(17, creatorName);
        }
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(18, fileMd5);
        }
 
        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(19, fid);
        }
 
        String dirId = entity.getDirId();
        if (dirId != null) {
            stmt.bindString(20, dirId);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(21, groupId);
        }
 
        String soruceUrl = entity.getSoruceUrl();
        if (soruceUrl != null) {
            stmt.bindString(22, soruceUrl);
        }
 
        // Slots 23 and 24 take converter output here too, so both overloads store the same text
        // for a given list.
        List<String> tagNameList = entity.getTagNameList();
        if (tagNameList != null) {
            stmt.bindString(23, tagNameListConverter.convertToDatabaseValue(tagNameList));
        }
 
        List<String> tagIdList = entity.getTagIdList();
        if (tagIdList != null) {
            stmt.bindString(24, tagIdListConverter.convertToDatabaseValue(tagIdList));
        }
 
        String isFolder = entity.getIsFolder();
        if (isFolder != null) {
            stmt.bindString(25, isFolder);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(26, parentId);
        }
 
        String prevUrl = entity.getPrevUrl();
        if (prevUrl != null) {
            stmt.bindString(27, prevUrl);
        }
 
        String downUrl = entity.getDownUrl();
        if (downUrl != null) {
            stmt.bindString(28, downUrl);
        }
 
        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(29, playUrl);
        }
 
        String html4Path = entity.getHtml4Path();
        if (html4Path != null) {
            stmt.bindString(30, html4Path);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(31, thumbnailUrl);
        }
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(32, chapterId);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(33, chapterName);
        }
 
        String resPreviewUrlPhone = entity.getResPreviewUrlPhone();
        if (resPreviewUrlPhone != null) {
            stmt.bindString(34, resPreviewUrlPhone);
        }
 
        String platformCode = entity.getPlatformCode();
        if (platformCode != null) {
            stmt.bindString(35, platformCode);
        }
 
        String productCode = entity.getProductCode();
        if (productCode != null) {
            stmt.bindString(36, productCode);
        }
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(37, productName);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(38, orgId);
        }
 
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(39, courseId);
        }
        stmt.bindLong(40, entity.getIsFirstFile() ? 1L: 0L);
    }

    /**
     * Reads only the key column at offset and returns null when _id is NULL; with offset 0 that is
     * cursor column 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the row whose columns start at offset. The same code therefore
     * reads a plain table query (offset 0) or a joined query in which this entity's columns begin
     * later; for example, offset 5 makes title come from cursor column 9.
     */
    @Override
    public ResourcesBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match the ordinals.
        // Nullable columns become null through isNull checks, while NOT NULL primitive columns are
        // read directly.
        ResourcesBean entity = new ResourcesBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // resourceType
            cursor.getInt(offset + 2), // subType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // contentId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // resSource
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // resId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // dirName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // userName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // format
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // type
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // fileExt
            cursor.getLong(offset + 15), // fileLength
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // creatorName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // fileMd5
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // fid
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // dirId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // groupId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // soruceUrl
            cursor.isNull(offset + 22) ? null : tagNameListConverter.convertToEntityProperty(cursor.getString(offset + 22)), // tagNameList
            cursor.isNull(offset + 23) ? null : tagIdListConverter.convertToEntityProperty(cursor.getString(offset + 23)), // tagIdList
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // isFolder
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // parentId
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // prevUrl
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // downUrl
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // playUrl
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // html4Path
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // thumbnailUrl
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // chapterId
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // chapterName
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // resPreviewUrlPhone
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // platformCode
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // productCode
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // productName
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // orgId
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // courseId
            cursor.getShort(offset + 39) != 0 // isFirstFile
        );
        return entity;
    }
     
    /**
     * Refreshes an existing object in place from the row at offset and keeps the same instance,
     * unlike the other readEntity. Every field is overwritten, and fields are set to null wherever
     * the column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, ResourcesBean entity, int offset) {
        // The id is overwritten too, so the object takes the key of whichever row the cursor is
        // on.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceType(cursor.getInt(offset + 1));
        entity.setSubType(cursor.getInt(offset + 2));
        entity.setContentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setResId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDirName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFormat(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFileExt(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // fileLength is read with getLong and no null check, because its column is NOT NULL.
        entity.setFileLength(cursor.getLong(offset + 15));
        entity.setCreatorName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setFileMd5(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDirId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setGroupId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSoruceUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // A NULL tag column gives a null list; only non-NULL text goes through the converter.
        entity.setTagNameList(cursor.isNull(offset + 22) ? null : tagNameListConverter.convertToEntityProperty(cursor.getString(offset + 22)));
        entity.setTagIdList(cursor.isNull(offset + 23) ? null : tagIdListConverter.convertToEntityProperty(cursor.getString(offset + 23)));
        entity.setIsFolder(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setParentId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setPrevUrl(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setDownUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPlayUrl(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setHtml4Path(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setThumbnailUrl(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setChapterId(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setChapterName(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setResPreviewUrlPhone(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setPlatformCode(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setProductCode(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setProductName(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setOrgId(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setCourseId(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        // getShort(...) != 0 decodes the 1 or 0 written by bindValues; for example, 1 gives true
        // and 0 gives false.
        entity.setIsFirstFile(cursor.getShort(offset + 39) != 0);
     }
    
    /**
     * Called by the base class after an insert with SQLite's new row id, for example 7. Writing it
     * onto the entity means getKey and hasKey then report the stored key.
     */
    @Override
    protected final Long updateKeyAfterInsert(ResourcesBean entity, long rowId) {
        entity.setId(rowId);
        // Returns the same row id so that the base class can use it as the entity's key.
        return rowId;
    }
    
    @Override
    public Long getKey(ResourcesBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
     }

    /**
     * True once the entity has an id, whether the caller set it or updateKeyAfterInsert copied it
     * in.
     */
    @Override
    public boolean hasKey(ResourcesBean entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the AbstractDao base class that this entity type can be updated; the
     * base class decides where that flag is checked.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
