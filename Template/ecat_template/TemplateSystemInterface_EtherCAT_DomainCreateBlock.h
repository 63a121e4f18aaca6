[!ECAT_DOMAIN_VAR] = domain; /* [!ECAT_DOMAIN_NAME] */
