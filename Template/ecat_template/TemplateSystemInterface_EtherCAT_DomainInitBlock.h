if (register_[!ECAT_DOMAIN_NAME]()) return -1; /* [!ECAT_DOMAIN_VAR] */
