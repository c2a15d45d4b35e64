/*
 * Holds one texture row and its link to a texture group, and converts it to and from the "texture"
 * element of exchange XML. findFromAttributes looks up a stored texture by textureId, or by name
 * within the group that findGroup picks. createFromAttributes builds a new one, and makes its
 * group first when none matches. writeXml goes the other way and embeds the image file as base 64.
 * getGroup and update need attach to have run first, because they use the session and the DAO that
 * it sets.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.QueryBuilder;
import unnamed.StringUtils;

/**
 * A texture image laid over a colour: imageURL is a path under the files directory
 * ("imports/textures/...", imported ones) or a file of the assets' swatchs/textures folder.
 * textureId is the id the texture has in exchange files.
 */
public class Texture {

    public Long id;
    public Integer textureId;
    public String name;
    public String imageURL;
    public Integer textureStatus;
    public Long textureGroupId;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient TextureDao dao;

    /** To-one relationship, resolved on first access. */
    public TextureGroup group;
    /**
     * The textureGroupId that group was loaded for; getGroup reloads whenever the two differ.
     */
    public transient Long group__resolvedKey;

    public Texture() {
    }

    public Texture(Long id, Integer textureId, String name, String imageURL, Integer textureStatus, Long textureGroupId) {
        this.id = id;
        this.textureId = textureId;
        this.name = name;
        this.imageURL = imageURL;
        this.textureStatus = textureStatus;
        this.textureGroupId = textureGroupId;
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears dao too, after which update throws.
        dao = daoSession != null ? daoSession.getTextureDao() : null;
    }

    public static Texture findById(Long id) {
        // A null id returns null without touching the database.
        if (id == null) {
            return null;
        }
        return ColorcatchApplication.getInstance().daoSession.getTextureDao().h(id);
    }

    /** The stored texture that the attributes of a "texture" element name, or null. */
    public static Texture findFromAttributes(Attributes attributes) {
        DaoSession session = ColorcatchApplication.getInstance().daoSession;
        QueryBuilder<Texture> query = session.getTextureDao().i();
        int textureId = StringUtils.parseInt(attributes.getValue("textureId"));
        // A textureId above zero takes precedence over name and group; otherwise both a matching
        // group and a non-empty name are needed.
        if (textureId > 0) {
            query.a(TextureDao.Properties.TextureId.a(textureId));
        } else {
            TextureGroup group = findGroup(session, attributes);
            if (group == null || StringUtils.isEmpty(attributes.getValue("name"))) {
                return null;
            }
            // Both conditions go into one call, so the texture must match the name and also belong
            // to the group found.
            query.a(TextureDao.Properties.Name.a(attributes.getValue("name")),
                    TextureDao.Properties.TextureGroupId.a(group.getId()));
        }
        List<Texture> textures = query.d();
        // With several matches the first element of the list is returned; with none, null.
        return textures.isEmpty() ? null : textures.get(0);
    }

    /** Stores a new texture (and its group when the group is new) from a "texture" element. */
    public static Texture createFromAttributes(Attributes attributes) {
        DaoSession session = ColorcatchApplication.getInstance().daoSession;
        TextureGroup group = findGroup(session, attributes);
        if (group == null) {
            // A groupId above zero is kept as the new group's textureGroupId; zero or less is
            // stored as null.
            int groupId = StringUtils.parseInt(attributes.getValue("groupId"));
            group = new TextureGroup(null, groupId > 0 ? groupId : null, StringUtils.nullToEmpty(attributes.getValue("groupName")),
                    attributes.getValue("groupCode"), null);
            session.getTextureGroupDao().g(group);
        }
        int textureId = StringUtils.parseInt(attributes.getValue("textureId"));
        // The texture takes group.getId() as it reads after the g call, with no image URL and no
        // status; a missing name becomes an empty string.
        Texture texture = new Texture(null, textureId > 0 ? textureId : null, StringUtils.nullToEmpty(attributes.getValue("name")),
                null, null, group.getId());
        session.getTextureDao().g(texture);
        return texture;
    }

    private static TextureGroup findGroup(DaoSession session, Attributes attributes) {
        QueryBuilder<TextureGroup> query = session.getTextureGroupDao().i();
        String code = attributes.getValue("groupCode");
        // groupCode takes precedence over groupName; with neither, there is nothing to match and
        // null is returned.
        if (StringUtils.isNotEmpty(code)) {
            query.a(TextureGroupDao.Properties.Code.a(code));
        } else if (StringUtils.isNotEmpty(attributes.getValue("groupName"))) {
            query.a(TextureGroupDao.Properties.Name.a(attributes.getValue("groupName")));
        } else {
            return null;
        }
        List<TextureGroup> groups = query.d();
        return groups.isEmpty() ? null : groups.get(0);
    }

    /**
     * Writes a "texture" element: the texture's and its group's names and ids, and the image in
     * base 64 with its format.
     */
    public void writeXml(XmlSerializer serializer) {
        try {
            // Attributes are written right after startTag and before the text, the order
            // XmlSerializer requires.
            serializer.startTag("", "texture");
            serializer.attribute("", "name", StringUtils.nullToEmpty(getName()));
            if (getTextureId() != null) {
                serializer.attribute("", "textureId", String.valueOf(getTextureId()));
            }
            TextureGroup group = getGroup();
            if (group != null) {
                serializer.attribute("", "groupName", StringUtils.nullToEmpty(group.getName()));
                serializer.attribute("", "groupCode", StringUtils.nullToEmpty(group.getCode()));
                if (group.getTextureGroupId() != null) {
                    serializer.attribute("", "groupId", String.valueOf(group.getTextureGroupId()));
                }
            }
            String url = getImageURL();
            if (StringUtils.isNotEmpty(url)) {
                // The format is whatever follows the last dot, e.g. "imports/textures/oak.png"
                // gives "png"; a URL with no dot gives the whole URL.
                serializer.attribute("", "format", url.substring(url.lastIndexOf('.') + 1));
                // Imported textures are read from the app's files directory, e.g.
                // files/imports/textures/oak.png as an absolute path; any other URL is taken as a
                // file in the asset folder swatchs/textures.
                String path = url.startsWith("imports/textures/")
                        ? ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + "/" + url
                        : "file:///android_asset/swatchs/textures/" + url;
                serializer.text(StringUtils.encodeFile(path));
            }
            serializer.endTag("", "texture");
        } catch (Exception e) {
            // Every failure, whether from the serializer or from reading the image, is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /** To-one relationship, resolved on first access. */
    public TextureGroup getGroup() {
        Long __key = this.textureGroupId;
        // With a null textureGroupId the cached key is null as well, so this check passes on every
        // call and a detached texture throws even then.
        if (group__resolvedKey == null || !group__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TextureGroup groupNew = __key == null ? null : daoSession.getTextureGroupDao().h(__key);
            // The group and the key it was loaded for are set together under the lock.
            synchronized (this) {
                group = groupNew;
                group__resolvedKey = __key;
            }
        }
        return group;
    }

    public void update() {
        if (dao == null) {
            // update needs attach to have set dao; a texture built with new and never attached
            // throws here.
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.k(this);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTextureId() {
        return textureId;
    }

    public void setTextureId(Integer textureId) {
        this.textureId = textureId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Integer getTextureStatus() {
        return textureStatus;
    }

    public void setTextureStatus(Integer textureStatus) {
        this.textureStatus = textureStatus;
    }

    public Long getTextureGroupId() {
        return textureGroupId;
    }

    public void setTextureGroupId(Long textureGroupId) {
        this.textureGroupId = textureGroupId;
    }
}
