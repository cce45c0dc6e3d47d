package com.ixvofen.spectranet.shared;

import java.util.LinkedHashMap;

class StoreAllStructures {
    /**
     * Starts as null, so readers must check for null until something assigns the map.
     */
    static LinkedHashMap<String, TemplateManager.MultipleIndexTemplate> m_hsMutipleTemplateStructure=null; //use this for storing the templates in which more than
    //one table is present

}
