package com.bradedor.net.pension.net.model;

/**
 * 搜索结果中的产品，字段同 ProjectBean。
 */
public class LxyProductBean extends ProjectBean {

}
