/*
 * Holds one activity record decoded from the API; times stay unparsed strings.
 */
package com.sytaza.bsq.api

import java.io.Serializable

/**
 * Every field is nullable and defaults to null, so the class can be built with no arguments;
 * rewardContent and tag keep whatever shape the parser produces.
 */
public data class OpActivityEntity(
    


    public var beginTime:String? =null,
    public var code:String? =null,
    public var createdAt:String? =null,
    public var createdBy:String? =null,
    public var description:String? =null,
    public var enableFlag:Boolean? =null,
    public var endTime:String? =null,
    public var id:String? =null,
    public var name:String? =null,
    public var rewardContent:Any? =null,
    public var rewardType:String? =null,
    public var scope:List<String>? =null,
    public var tag:Any? =null,
    public var updatedAt:String? =null,
    public var updatedBy:String? =null,
    


    ): Serializable
