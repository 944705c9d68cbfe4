package com.syvitia.tsh.bean

/** Which page the panel opens on. */
enum class TSHType { TICKETS, LIST, TICKET_DETAIL, REPAYMENT }
