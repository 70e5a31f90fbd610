/*
 * Holds the settings of an editorial search and renders them as a URL query string. Callers fill
 * the public fields, directly or through a constructor, then call buildRequest. buildRequest
 * writes them in a fixed order: q, l, o, c[], fl, k and t. No value is URL-encoded here; only the
 * separator between types is written in encoded form.
 */
package com.callavia.bloxsdk

class BLOXQueryRequest {

    constructor()  //default constructor

    /**
     * Only the fields passed here are set; length, offset and ordering keep their defaults.
     */
    constructor(
        query: String?,
        section: String?,
        types: ArrayList<String>,
        keywords: ArrayList<String>?,
        flags: ArrayList<String>?
    ){
        this.query = query
        this.sections = section
        this.queryTypes = types
        this.keywords = keywords
        this.flags = flags
    }

    /**
     * keywords and flags stay as the empty lists from their initializers, so buildRequest omits fl
     * and k.
     */
    constructor(
        section: String?,
        types: ArrayList<String>
    ){
        this.sections = section
        this.queryTypes = types
    }

    var query: String? = null

    var keywords: ArrayList<String>? = ArrayList()

    var flags: ArrayList<String>? = ArrayList()

    var sections: String? = null

    var length: Int = 11    //The number of results to return

    var offset: Int = 0     //the offset to start results from

    var ordering: BLOXQueryRequestDirection = BLOXQueryRequestDirection.DESCENDING

    var queryTypes: ArrayList<String> = ArrayList()


    /**
     * Example: query "storm", sections "news", flags ["a","","b"], no keywords and types
     * ["article","video"] give q=storm&l=11&o=0&c[]=news&fl=a,,b&t=article%2Cvideo. When query is
     * null or empty, both "q=" and its "&" are left out, so the string starts with "l=".
     */
    fun buildRequest(): String {
        var search = ""

        //Key
        search += if (query != null && query != "") "q=" + query + "&" else ""

        //Length
        search += "l=" + length

        //Offset
        search += "&o=" + offset

        //Sections
        if (!sections.isNullOrEmpty()) {
            search += "&c[]=" + sections
        }

        //Flags
        if ((flags != null && flags!!.size > 0 )) {
            // An empty entry adds no text but still gets a comma unless it is last, so
            // ["a","","b"] yields "a,,b". The fl parameter is dropped only when the joined string
            // is empty.
            var i = 0
            var flagCode = ""
            for (flag in flags!!){
                if (flag != ""){
                    flagCode += flag
                }
                if (i != (flags!!.size - 1)){
                    flagCode+=","
                }
                i++
            }
            if(flagCode != "") search += "&fl=" + flagCode
        }


        //Keywords
        if ((keywords != null && keywords!!.size > 0 )) {
            var i = 0
            var keywordsCode = ""

            for (keyword in keywords!!){
                if (keyword != ""){
                    keywordsCode += keyword
                }
                if (i != (keywords!!.size - 1)){
                    keywordsCode += ","
                }
                i++
            }
            if (keywordsCode != "") search += "&k=" + keywordsCode
        }

        //query types
        search += "&t=" + combineRequestTypes()

        return search
    }

    /**
     * Joins queryTypes with %2C, the encoded comma, so ["article","video"] gives
     * "article%2Cvideo". An empty list gives an empty string, so the request still ends with
     * "&t=".
     */
    fun combineRequestTypes() : String {

        var code = ""

        if ((queryTypes!!.size) > 0) {
            var i = 0
            for (type in queryTypes){
                code += type
                if (i != (queryTypes.size - 1)){
                    code+="%2C"
                }
                i++
            }
        }

        return code
    }
}
