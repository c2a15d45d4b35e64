/*
 * Holds one TEXTURE_GROUP row: id is the table key (_id), and the other fields are stored columns,
 * each of which may be null. The no-argument constructor leaves every field null. The full
 * constructor takes the values in column order, the order in which TextureGroupDao.readEntity
 * passes them.
 */
package com.renrito.colorcatch.datamodel;

/**
 * A named group of textures (for example one brand's collection); textureGroupId is the id the
 * group has in exchange files, code its short code.
 */
public class TextureGroup {

    /**
     * Null until it is set or the row is inserted; TextureGroupDao.hasKey tests it through getId.
     */
    public Long id;
    public Integer textureGroupId;
    public String name;
    public String code;
    public Integer textureGroupStatus;

    public TextureGroup() {
    }

    public TextureGroup(Long id, Integer textureGroupId, String name, String code, Integer textureGroupStatus) {
        this.id = id;
        this.textureGroupId = textureGroupId;
        this.name = name;
        this.code = code;
        this.textureGroupStatus = textureGroupStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTextureGroupId() {
        return textureGroupId;
    }

    public void setTextureGroupId(Integer textureGroupId) {
        this.textureGroupId = textureGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getTextureGroupStatus() {
        return textureGroupStatus;
    }

    public void setTextureGroupStatus(Integer textureGroupStatus) {
        this.textureGroupStatus = textureGroupStatus;
    }
}
